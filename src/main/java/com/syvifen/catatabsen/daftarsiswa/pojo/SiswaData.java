/*
 * Mutable record for one student row, with an empty constructor and a public String field plus
 * getter and setter for each of id, full name, nickname, class id, class name and active flag.
 */
package com.syvifen.catatabsen.daftarsiswa.pojo;

public class SiswaData {

    public SiswaData() {
    }

    public String siswaId;
    public String siswaFullnm;
    public String siswaNicknm;
    public String siswaKelasid;
    public String siswaKelasnama;
    /**
     * SiswaAdapter treats "N" in any case as inactive and every other value as active.
     */
    public String siswaAktif;

    public String getSiswaKelasid() {
        return siswaKelasid;
    }

    public void setSiswaKelasid(String siswaKelasid) {
        this.siswaKelasid = siswaKelasid;
    }

    public String getSiswaKelasnama() {
        return siswaKelasnama;
    }

    public void setSiswaKelasnama(String siswaKelasnama) {
        this.siswaKelasnama = siswaKelasnama;
    }

    public String getSiswaId() {
        return siswaId;
    }

    public void setSiswaId(String siswaId) {
        this.siswaId = siswaId;
    }

    public String getSiswaFullnm() {
        return siswaFullnm;
    }

    public void setSiswaFullnm(String siswaFullnm) {
        this.siswaFullnm = siswaFullnm;
    }

    public String getSiswaNicknm() {
        return siswaNicknm;
    }

    public void setSiswaNicknm(String siswaNicknm) {
        this.siswaNicknm = siswaNicknm;
    }

    public String getSiswaAktif() {
        return siswaAktif;
    }

    public void setSiswaAktif(String siswaAktif) {
        this.siswaAktif = siswaAktif;
    }

}
