/*
 * Holds one student row for a class screen as six public string fields, each with a plain getter
 * and setter. Because the fields are public, callers can also read and write them directly.
 * Nothing here checks, trims or converts the values it stores.
 */
package com.syvifen.catatabsen.ruangkelas.pojo;

//POJO = Plain Old Java Object
public class KelasSiswaData {
    /**
     * Kept as free text rather than a boolean, and any string, including null, is accepted.
     */
    public String siswaAktif;
    public String siswaId;
    public String siswaFullname;
    public String siswaNickname;
    public String siswaKelasid;
    public String siswaKelasname;

    public String getSiswaAktif() {
        return siswaAktif;
    }

    public void setSiswaAktif(String siswaAktif) {
        this.siswaAktif = siswaAktif;
    }

    public String getSiswaId() {
        return siswaId;
    }

    public void setSiswaId(String siswaId) {
        this.siswaId = siswaId;
    }

    public String getSiswaFullname() {
        return siswaFullname;
    }

    public void setSiswaFullname(String siswaFullname) {
        this.siswaFullname = siswaFullname;
    }

    public String getSiswaNickname() {
        return siswaNickname;
    }

    public void setSiswaNickname(String siswaNickname) {
        this.siswaNickname = siswaNickname;
    }

    public String getSiswaKelasid() {
        return siswaKelasid;
    }

    public void setSiswaKelasid(String siswaKelasid) {
        this.siswaKelasid = siswaKelasid;
    }

    public String getSiswaKelasname() {
        return siswaKelasname;
    }

    public void setSiswaKelasname(String siswaKelasname) {
        this.siswaKelasname = siswaKelasname;
    }
}
