/*
 * Holds one tile's text plus two int values, all public fields set by the constructor.
 */
package com.syvifen.catatabsen.home.pojo;

public class DataModel
{
    public int drawable;
    public String text;
    public int color;

    public DataModel(String text, int drawable, int color)
    {
        this.text = text;
        this.drawable = drawable;
        this.color = color;
    }
}
