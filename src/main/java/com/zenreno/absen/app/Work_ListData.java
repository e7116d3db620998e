package com.zenreno.absen.app;

public class Work_ListData {
	
	    String namaO;
	    String tgl;
	    String type;
	    String keterangan;

    public Work_ListData() {

    }

    public String getTgl() { return tgl; }
    public void setTgl(String title) {
        this.tgl = title;
    }

    public String getNamaO() { return namaO; }
    public void setNamaO(String title) {
        this.namaO = title;
    }

    public String getType() { return type; }
    public void setType(String title) {
        this.type = title;
    }
    
    public String getKet() { return keterangan; }
    public void setKet(String title) {
        this.keterangan = title;
    }
    
}
