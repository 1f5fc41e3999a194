/*
 * Holds one attendance session as plain strings: id, room, subject, start and end time,
 * information text, a date and four count totals. KehadiranAdapter reads room, subject, the two
 * times and the four totals to fill one list row. The fields are public and also have getters and
 * setters over the same values, with no checks or defaults.
 */
package com.syvifen.catatabsen.kehadiran.pojo;

public class KehadiranData {

    /**
     * The counts are strings, not numbers, and the adapter puts them into text views as they are.
     * Room and subject must be non-null before binding because the adapter trims them. The adapter
     * joins start and end time with " - ".
     */
    public String hadirId, hadirRuangkelas, hadirMatapelaran, hadirJammulai,hadirJamselesai,totalHadir,totalAlfa,totalIzin,totalSakit, hadirInformasi, hadirTanggal;

    public String getHadirJammulai() {
        return hadirJammulai;
    }

    public void setHadirJammulai(String hadirJammulai) {
        this.hadirJammulai = hadirJammulai;
    }

    public String getHadirJamselesai() {
        return hadirJamselesai;
    }

    public void setHadirJamselesai(String hadirJamselesai) {
        this.hadirJamselesai = hadirJamselesai;
    }

    public String getTotalHadir() {
        return totalHadir;
    }

    public void setTotalHadir(String totalHadir) {
        this.totalHadir = totalHadir;
    }

    public String getTotalAlfa() {
        return totalAlfa;
    }

    public void setTotalAlfa(String totalAlfa) {
        this.totalAlfa = totalAlfa;
    }

    public String getTotalIzin() {
        return totalIzin;
    }

    public void setTotalIzin(String totalIzin) {
        this.totalIzin = totalIzin;
    }

    public String getTotalSakit() {
        return totalSakit;
    }

    public void setTotalSakit(String totalSakit) {
        this.totalSakit = totalSakit;
    }

    public String getHadirId() {
        return hadirId;
    }

    public void setHadirId(String hadirId) {
        this.hadirId = hadirId;
    }

    public String getHadirRuangkelas() {
        return hadirRuangkelas;
    }

    public void setHadirRuangkelas(String hadirRuangkelas) {
        this.hadirRuangkelas = hadirRuangkelas;
    }

    /**
     * The name is kept exactly as spelled, since the adapter calls this getter by that name.
     */
    public String getHadirMatapelaran() {
        return hadirMatapelaran;
    }

    public void setHadirMatapelaran(String hadirMatapelaran) {
        this.hadirMatapelaran = hadirMatapelaran;
    }

    public String getHadirInformasi() {
        return hadirInformasi;
    }

    public void setHadirInformasi(String hadirInformasi) {
        this.hadirInformasi = hadirInformasi;
    }

    public String getHadirTanggal() {
        return hadirTanggal;
    }

    public void setHadirTanggal(String hadirTanggal) {
        this.hadirTanggal = hadirTanggal;
    }

}
