package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

import java.util.Vector;

/**
 * Evaluates a named function by loading a class whose name is built from sName at run time; the
 * function body lives in that class, not here.
 */
public class FunctionImp 
extends XATOperatorImp 
implements Function {
	protected String sName;
	protected Object[] oaParams;
	
	protected FunctionImp() {
		super(null);
	}

	public FunctionImp(XATNode node) {
		super(node);
	}

	@Override
	public void execute() {
		try {
			// The class name is this package prefix plus "Fun" plus sName in upper case, e.g.
			// sName "count" loads "...function.FunCOUNT". sName must be non-null.
			Class c = Class.forName(getPackage() + "Fun" + sName.toUpperCase());
			FunCall f = (FunCall) c.newInstance();
			
			// A missing class or a failed instantiation is thrown as a RuntimeException, as
			// eval throws its own failures.
			f.eval(this);
		} catch (ClassNotFoundException cnfe) {
			throw new RuntimeException(cnfe);
		} catch (InstantiationException ie) {
			throw new RuntimeException(ie);
		} catch (IllegalAccessException iae) {
			throw new RuntimeException(iae);
		}
	}

	@Override
	public String getName() {return sName;}
	
	String getPackage() {
		String className = FunctionImp.class.getName();
		// Keeps everything before the first "Function" in the name of FunctionImp, so subclasses
		// in other packages still resolve against this package.
		String packageName = className.substring(0, className.indexOf("Function"));
		return packageName;
	}

	@Override
	public Object[] getParams() {return oaParams;}

	@Override
	public XATTable[] getSources() {
		Vector<XATTable> vec = new Vector<XATTable>();
		String[] sReturn= new String[0];
                return null;
		
	}

	@Override
	public void setName(String newSName) {sName = newSName;}

	@Override
	public Object[] setParams(Object[] newParams) {
		Object[] oaOrig;
		
		// Returns the previous array, which may be null if none was set.
		oaOrig = oaParams;
		oaParams = newParams;
		
		return oaOrig;
	}	

	@Override
	public String toString() {
		// Each parameter is followed by a space, e.g. "f(a b )". Throws NullPointerException if
		// oaParams or any element is null.
		String result = sName + "(";
		for (int i = 0; i < oaParams.length; i++)
			result += oaParams[i].toString() + " ";
		result += ")";
		
		return result;
	}
}
