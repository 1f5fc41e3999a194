/*
 * Plain holder for one nilai record, with public string fields and matching getters and setters.
 * In the transaction code in this document, the date field takes the dd/MM/yyyy form that is later
 * parsed for the calendar, and kelas and matapelaran take names rather than ids.
 */
package com.syvifen.catatabsen.nilai.pojo;

public class NilaiData {

    public String nilaiId;
    public String nilaiTanggal;
    public String nilaiKelas;
    public String nilaiMatapelaran;
    public String nilaiTugasinfo;

    public String getNilaiId() {
        return nilaiId;
    }

    public void setNilaiId(String nilaiId) {
        this.nilaiId = nilaiId;
    }

    public String getNilaiTanggal() {
        return nilaiTanggal;
    }

    public void setNilaiTanggal(String nilaiTanggal) {
        this.nilaiTanggal = nilaiTanggal;
    }

    public String getNilaiKelas() {
        return nilaiKelas;
    }

    public void setNilaiKelas(String nilaiKelas) {
        this.nilaiKelas = nilaiKelas;
    }

    public String getNilaiMatapelaran() {
        return nilaiMatapelaran;
    }

    public void setNilaiMatapelaran(String nilaiMatapelaran) {
        this.nilaiMatapelaran = nilaiMatapelaran;
    }

    public String getNilaiTugasinfo() {
        return nilaiTugasinfo;
    }

    public void setNilaiTugasinfo(String nilaiTugasinfo) {
        this.nilaiTugasinfo = nilaiTugasinfo;
    }
}
