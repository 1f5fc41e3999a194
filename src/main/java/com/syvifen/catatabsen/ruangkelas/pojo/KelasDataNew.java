package com.syvifen.catatabsen.ruangkelas.pojo;

/**
 * The class row read by RuangkelasAdapterNew: the same fields as KelasData without the id. Only
 * the getters that adapter reads.
 */
public class KelasDataNew {
    public String kelasNama;
    public String kelasAktif;
    public String totalSiswa;

    public String getKelasNama() {
        return kelasNama;
    }

    public String getKelasAktif() {
        return kelasAktif;
    }

    public String getTotalSiswa() {
        return totalSiswa;
    }
}
