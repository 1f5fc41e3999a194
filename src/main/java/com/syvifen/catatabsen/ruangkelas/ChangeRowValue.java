/*
 * Callback contract with one method that takes a boxed Integer id, which the type allows to be
 * null.
 */
package com.syvifen.catatabsen.ruangkelas;

public interface ChangeRowValue {
    void rubahItem(Integer idSiswa);
}
