package edu.wpi.cs.dsrg.xmldb.xat.common.xatnode;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableEmptyException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableOutOfRangeException;

/**
 * <p>
 * Title: XAT module
 * </p>
 *
 * <p>
 * Description: Interface for a set of methods to access cells of an XATTable
 * </p>
 */
public interface RowAccessor {
    /**
     * a method to get a cell in the XATTable according to its x and y values
     *
     * @param x
     *            a column index
     * @param y
     *            a tuple index
     * @return the object contained in the cell
     * @throws XATTableOutOfRangeException
     * @throws XATTableEmptyException
     */
    public XATValue getValue(int x, int y) throws XATTableOutOfRangeException,
            XATTableEmptyException;

    /**
     * a method to update a cell in the XATTable according to its x and y val
     *
     * @param x
     *            a column index
     * @param y
     *            a tuple index
     * @param in
     *            Object
     * @return the object contained in the cell
     * @throws XATTableOutOfRangeException
     * @throws XATTableEmptyException
     */
    public XATValue updateValue(int x, int y, XATValue in)
            throws XATTableOutOfRangeException, XATTableEmptyException;
}
