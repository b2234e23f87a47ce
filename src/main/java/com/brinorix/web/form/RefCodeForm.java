package com.brinorix.web.form;

import com.brinorix.data.OrgReferenceCodeDescBean;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionForm;

/**
 * Form bean for the reference code views. The list and map getters create empty containers on
 * first use, so pages can iterate without null checks. The array getters (chk, catOptions,
 * catValues) can still return null.
 */
public final class RefCodeForm extends ActionForm 
{
    /** Identify the version of this file in the repository */
    private static final String versionId = "$Id: RefCodeForm.java,v 1.9 2012/02/06 06:31:00 jdoe Exp $";

    //Initialize log
    private static Category logger = Category.getInstance( RefCodeForm.class.getName() );
    
//Setup Variables & Object Beans for the reference code forms
    private Integer ipOrg = null;
    private String refType = null;
    private String typeDesc = null;
    /** Show detail view codes when true */
    private boolean showCodes = false;
    /** Show categories when true */
    private boolean showSort = false;
    /** Remove column from category when true */
    private boolean catRemove = false;
    /** Some categories could not be removed when true */
    private boolean catNotRemoved = false;
    /** Categories not removed for user feedback */
    private ArrayList<String> categoriesNotRemoved = null;
    private OrgReferenceCodeDescBean ref = null;
    
    private ArrayList refList = null;
    private String[] chk = null;
    
    /** These relate to the columsn in the table */
    private int edit = -1;
    /**
     * edit starts at -1, a value no non-negative column position can equal.
     */
    private int start = 0;
    private int size = 6;
    private int scrolly = 0;

    /** Used when editing a column category or adding a new category to an existing column */
    private String catOptions[] = null;
    /** Used when editing a column category or adding a new category to an existing column */
    private String catValues[] = null;
    /** Used to add categories */
    private String newCategory = null;
    
    /** Column lists passed out to and back in from the edit views */
    private TreeMap columnListOut = null;
    private TreeMap columnListIn = null;
    
    /** key and value of the parent refcode category */
    private String refCodeKey = null;
    private String refShortDesc = null;
    private String parentRefTypeCode = null;

    /*
     * Getters / Setters
     */
    
    public OrgReferenceCodeDescBean getRef() 
    {
        // Created on first use, so a view can bind to ref fields before any bean is set. Setting
        // null makes the next get create a new empty bean.
        if ( ref == null )
        {
            ref = new OrgReferenceCodeDescBean();
        }
        return ref;
    }
    public void setRef( OrgReferenceCodeDescBean ref ) 
    {
        this.ref = ref;
    }
    
    public String getTypeDesc() 
    {
        return typeDesc;
    }
    public void setTypeDesc( String typeDesc ) 
    {
        this.typeDesc = typeDesc;
    }
    
    public ArrayList getRefList() 
    {
        // Created on first use. Setting null makes the next get return a new empty list rather
        // than null.
        if ( refList == null )
        {
            refList = new ArrayList();
        }
        return refList;
    }
    public void setRefList( ArrayList refList ) 
    {
        this.refList = refList;
    }
    
    public String[] getChk() 
    {
        // Not created on first use, so this is null until something is set.
        return chk;
    }
    public void setChk( String[] chk ) 
    {
        this.chk = chk;
    }
    
    public int getEdit() 
    {
        return edit;
    }
    public void setEdit( int edit ) 
    {
        this.edit = edit;
    }
    
    public int getSize() 
    {
        return size;
    }
    public void setSize( int size ) 
    {
        this.size = size;
    }

    public int getStart() 
    {
        return start;
    }
    public void setStart( int start ) 
    {
        this.start = start;
    }

    public String getRefType() 
    {
        return refType;
    }
    public void setRefType( String refType ) 
    {
        this.refType = refType;
    }
    
    public Integer getIpOrg() 
    {
        return ipOrg;
    }
    public void setIpOrg( Integer ipOrg ) 
    {
        this.ipOrg = ipOrg;
    }
    
    public boolean isShowCodes() 
    {
        return showCodes;
    }
    public void setShowCodes( boolean showCodes ) 
    {
        this.showCodes = showCodes;
    }
    
    public boolean isShowSort() 
    {
        return showSort;
    }
    public void setShowSort( boolean showSort ) 
    {
        this.showSort = showSort;
    }

    public String[] getCatOptions() 
    {
        return catOptions;
    }
    public void setCatOptions( String[] catOptions ) 
    {
        this.catOptions = catOptions;
    }

    public String[] getCatValues() 
    {
        return catValues;
    }
    public void setCatValues( String[] catValues ) 
    {
        this.catValues = catValues;
    }

    public String getNewCategory() 
    {
        return newCategory;
    }
    public void setNewCategory( String newCategory ) 
    {
        this.newCategory = newCategory;
    }

    public TreeMap getColumnListIn()
    {
    	// In and out are kept as separate maps. As TreeMaps, both iterate in key order.
    	if ( columnListIn == null )
    	{
    		columnListIn = new TreeMap();
    	}
        return columnListIn;
    }
    public void setColumnListIn( TreeMap columnList )
    {
        this.columnListIn = columnList;
    }
    
    public TreeMap getColumnListOut()
    {
    	if ( columnListOut == null )
    	{
    		columnListOut = new TreeMap();
    	}
        return columnListOut;
    }
    public void setColumnListOut( TreeMap columnList )
    {
        this.columnListOut = columnList;
    }
    
    
    public String getRefCodeKey() 
    {
        return refCodeKey;
    }
    public void setRefCodeKey( String refCodeKey ) 
    {
        this.refCodeKey = refCodeKey;
    }
    
    public String getRefShortDesc() 
    {
        return refShortDesc;
    }
    public void setRefShortDesc( String refShortDesc ) 
    {
        this.refShortDesc = refShortDesc;
    }

    public String getParentRefTypeCode() 
    {
        return parentRefTypeCode;
    }
    public void setParentRefTypeCode( String parentRefTypeCode ) 
    {
        this.parentRefTypeCode = parentRefTypeCode;
    }
    
    public int getScrolly() 
    {
        return scrolly;
    }
    public void setScrolly( int scrolly ) 
    {
        this.scrolly = scrolly;
    }
    
    /**
     * Set the category remove action flag
     * 
     * @param catRemove
     */
	public void setCatRemove( boolean catRemove )
	{
		this.catRemove = catRemove;
	}
	
    /**
     * Get the category remove action flag
     * 
     * @return catRemove
     */
	public boolean getCatRemove()
	{
		return catRemove;
	}
	
    /**
     * Get the flag that determines whether or not some categories could not
     * be removed
     * 
     * @return the catNotRemoved flag
     */
	public boolean isCatNotRemoved()
	{
		return catNotRemoved;
	}
	
    /**
     * Set the flag that determines whether or not some categories could not
     * be removed
     * 
     * @param catNotRemoved
     */
	public void setCatNotRemoved( boolean catNotRemoved )
	{
		this.catNotRemoved = catNotRemoved;
	}
	
	/**
	 * Set the list of category descriptions that could not be removed
	 * 
	 * @param categoriesNotRemoved
	 */
	public void setCategoriesNotRemoved( ArrayList <String> categoriesNotRemoved )
	{
		this.categoriesNotRemoved = categoriesNotRemoved;
	}

    /**
     * Get the list of category descriptions that could not be removed
     *
     * @return ArrayList categoriesNotRemoved
     */
	public ArrayList<String> getCategoriesNotRemoved()
	{
        // Created on first use, so feedback pages can list it without a null check even when
        // nothing was left unremoved.
        if ( categoriesNotRemoved == null )
        {
        	categoriesNotRemoved = new ArrayList<String>();
        }
		
		return categoriesNotRemoved;
	}
}
