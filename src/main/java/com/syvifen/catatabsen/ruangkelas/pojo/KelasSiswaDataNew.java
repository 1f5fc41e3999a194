/*
 * Package-private holder for four student strings, the same as KelasSiswaData minus the class id
 * and class name; each public field also has a plain getter and setter, and no value is checked.
 */
package com.syvifen.catatabsen.ruangkelas.pojo;

//POJO = Plain Old Java Object
class KelasSiswaDataNew {
    /**
     * Stored as given, with no conversion to a boolean.
     */
    public String siswaAktif;
    public String siswaId;
    public String siswaFullname;
    public String siswaNickname;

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
}
