/*
 * Plain holder for a product's kode, nama and gabungan strings, each with a getter and setter and
 * no checks or derived values.
 */
package com.zenreno.absen.app;

public class ItemProduct {

	String kode;
	String nama;
	String gabungan;
	
	
	public String getKode() {
		return kode;
	}

	public void setKode(String kode) {
		this.kode = kode;
	}

	public String getNama() {
		return nama;
	}

	public void setNama(String nama) {
		this.nama = nama;
	}

	public String getGabungan() {
		return gabungan;
	}

	public void setGabungan(String gabungan) {
		this.gabungan = gabungan;
	}

	
}
