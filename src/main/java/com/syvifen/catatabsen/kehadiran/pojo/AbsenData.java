/*
 * Holds one student's attendance entry as plain strings: two ids, a full name and a nickname, and
 * three status-related values. The fields are public and also have matching getters and setters,
 * so both routes read and write the same values. There is no validation or default, so any field
 * may be null until set.
 */
package com.syvifen.catatabsen.kehadiran.pojo;

public class AbsenData {

    /**
     * Both ids are strings, and hadirId has the same name as the field in KehadiranData.
     */
    public String absenId, hadirId;
    public String siswaFullnama, siswaNicknama;
    public String absenStatus, absenStatusInfo, absenSudahpanggil;

    public String getAbsenId() {
        return absenId;
    }

    public void setAbsenId(String absenId) {
        this.absenId = absenId;
    }

    public String getHadirId() {
        return hadirId;
    }

    public void setHadirId(String hadirId) {
        this.hadirId = hadirId;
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

    public String getAbsenStatus() {
        return absenStatus;
    }

    public void setAbsenStatus(String absenStatus) {
        this.absenStatus = absenStatus;
    }

    public String getAbsenStatusInfo() {
        return absenStatusInfo;
    }

    public void setAbsenStatusInfo(String absenStatusInfo) {
        this.absenStatusInfo = absenStatusInfo;
    }

    public String getAbsenSudahpanggil() {
        return absenSudahpanggil;
    }

    public void setAbsenSudahpanggil(String absenSudahpanggil) {
        this.absenSudahpanggil = absenSudahpanggil;
    }

}
