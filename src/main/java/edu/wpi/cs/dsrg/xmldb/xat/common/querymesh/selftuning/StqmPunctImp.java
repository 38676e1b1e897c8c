/*
 * Punctuation marker with its own object type id, 4, which every constructor sets after the
 * superclass constructor runs. It offers a readable dump of its cells and timestamps and a clone
 * that keeps the subtype.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.List;

public class StqmPunctImp extends XATPunctImp  implements StqmPunct {


    String content;

    public  StqmPunctImp()
    {
        this.objTypeID = 4;
    }

    public  StqmPunctImp(XATDataValue[] array)
    {
        super(array);
        this.objTypeID = 4;
    }

    public  StqmPunctImp(int length)
    {
        super(length);
        this.objTypeID = 4;
    }

    public  StqmPunctImp(List list)
    {
        super(list);
        this.objTypeID = 4;
    }

    /**
     * Cells are separated by "  |  ", and a null cell prints as one space; the min and max
     * timestamps are added as two last columns.
     */
    public  String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nStqm punctuation: ");

        Object cellValue;
        for(int i=0; i< this.getLength(); i++) {
           cellValue = this.getCell(i).getValue();
            if(cellValue != null)
                sb.append(cellValue.toString());
            else
                sb.append(" ");

            if(i < this.getLength() -1)
                sb.append("  |  ");
        }

        sb.append("  |  "+ minTimeStamp + "  |  " + maxTimeStamp);

        return sb.toString();
    }

    /**
     * The clone is built through the array constructor from getArrayData(), so it also carries
     * type id 4.
     */
    public  StqmPunct  CreateClone()
    {
       StqmPunctImp  stqmPunctClone =new StqmPunctImp(this.getArrayData());
       return stqmPunctClone;
    }
}
