package com.syvifen.catatabsen.ruangkelas.pojo;

/**
 * Holds one class row of the class list. kelasNama and kelasAktif must not be null, because the
 * adapter trims the name and compares the flag; kelasAktif "N" means inactive. totalSiswa is the
 * student count as text.
 */
public class KelasData {
    public String kelasId;
    public String kelasNama;
    public String kelasAktif;
    public String totalSiswa;

    public String getKelasId() {
        return kelasId;
    }

    public void setKelasId(String kelasId) {
        this.kelasId = kelasId;
    }

    public String getKelasNama() {
        return kelasNama;
    }

    public void setKelasNama(String kelasNama) {
        this.kelasNama = kelasNama;
    }

    public String getKelasAktif() {
        return kelasAktif;
    }

    public void setKelasAktif(String kelasAktif) {
        this.kelasAktif = kelasAktif;
    }

    public String getTotalSiswa() {
        return totalSiswa;
    }

    public void setTotalSiswa(String totalSiswa) {
        this.totalSiswa = totalSiswa;
    }
}
