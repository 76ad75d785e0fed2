/*
 * Holds one logged row: serial number, cell id and time stamp as text, all starting empty.
 */
package com.braveria.cbfscellidtracker;

public class NeighbourCellsModel {
    public String sno = "";
    public String cell_id = "";
    public String date_time = "";

    public NeighbourCellsModel()
    {
         sno="";
         cell_id="";
         date_time="";
    }


}
