/*
 * Holds one course as three strings: its id, its name and its active flag, which the adapter shows
 * as inactive when it equals "N" in any case.
 */
package com.syvifen.catatabsen.pelajaran.pojo;

public class PelajaranData {
    public String pelajaranId;
    public String pelajaranNama;
    public String pelajaranAktif;

    public String getPelajaranId() {
        return pelajaranId;
    }

    public void setPelajaranId(String pelajaranId) {
        this.pelajaranId = pelajaranId;
    }

    public String getPelajaranNama() {
        return pelajaranNama;
    }

    public void setPelajaranNama(String pelajaranNama) {
        this.pelajaranNama = pelajaranNama;
    }

    public String getPelajaranAktif() {
        return pelajaranAktif;
    }

    public void setPelajaranAktif(String pelajaranAktif) {
        this.pelajaranAktif = pelajaranAktif;
    }
}
