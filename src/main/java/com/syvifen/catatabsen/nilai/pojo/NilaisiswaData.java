/*
 * Plain holder for one student's entry under a nilai record: its own niswaId, a nilaiId key of the
 * kind the transaction code stores alongside each niswaId, the student's full and nick names, and
 * the nilai value. All fields are public strings with plain getters and setters, so nothing is
 * checked or converted on the way in.
 */
package com.syvifen.catatabsen.nilai.pojo;

public class NilaisiswaData {

    public String niswaId;
    public String nilaiId;
    public String siswaFullnama;
    public String siswaNicknama;
    public String niswaNilai;

    public String getNiswaId() {
        return niswaId;
    }

    public void setNiswaId(String niswaId) {
        this.niswaId = niswaId;
    }

    public String getNilaiId() {
        return nilaiId;
    }

    public void setNilaiId(String nilaiId) {
        this.nilaiId = nilaiId;
    }

    public String getSiswaFullnama() {
        return siswaFullnama;
    }

    public void setSiswaFullnama(String siswaFullnama) {
        this.siswaFullnama = siswaFullnama;
    }

    public String getSiswaNicknama() {
        return siswaNicknama;
    }

    public void setSiswaNicknama(String siswaNicknama) {
        this.siswaNicknama = siswaNicknama;
    }

    public String getNiswaNilai() {
        return niswaNilai;
    }

    public void setNiswaNilai(String niswaNilai) {
        this.niswaNilai = niswaNilai;
    }
}
