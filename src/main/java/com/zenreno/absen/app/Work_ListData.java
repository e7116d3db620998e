/*
 * Holds one row of the work list as four strings; WorkActivty.setDataInList fills one per response
 * row and hands the list to Work_BaseAdapter.
 */
package com.zenreno.absen.app;

public class Work_ListData {
	
	    String namaO;
	    String tgl;
	    String type;
	    String keterangan;

    public Work_ListData() {

    }

    public String getTgl() { return tgl; }
    public void setTgl(String tgl) {
        this.tgl = tgl;
    }

    public String getNamaO() { return namaO; }
    public void setNamaO(String namaO) {
        this.namaO = namaO;
    }

    public String getType() { return type; }
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * getKet and setKet read and write the field named keterangan.
     */
    public String getKet() { return keterangan; }
    public void setKet(String keterangan) {
        this.keterangan = keterangan;
    }
    
}
