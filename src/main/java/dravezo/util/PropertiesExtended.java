package dravezo.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Properties with case-insensitive keys and insertion order. _fKeyTranslator maps each lowercased
 * key to its stored spelling, and _fKeyOrder drives propertyNames() and list().
 */
public class PropertiesExtended extends Properties
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new Properties object with no defaults.
	 */
	
	public PropertiesExtended() 
	{
		this(null);
	}

	/**
	 * Constructs a new Properties object with the given defaults.
	 */
	
	public PropertiesExtended(Properties defaults) 
	{
		this(defaults, null);
	}

	/**
	 * Constructs a new Properties with the given defaults, and takes
	 * all of the keys and values of srcProps and copies them into this object.
	 * Only happens if srcProps is not null.
	 */
	@SuppressWarnings("deprecation")
	public PropertiesExtended(Properties defaults, Properties srcProps)
	{
		super(defaults);
		
		if(null != srcProps)
		{
			add(false, srcProps, true);
		}

		// The defaults are copied into a PropertiesExtended so fallback lookups are also
		// case-insensitive. Later changes to the passed defaults are not seen.
		if(null != this.defaults)
		{
			this.defaults = new PropertiesExtended(null, this.defaults);
		}
	}
	
	public String getProperty(String key, String defaults)
	{
		// An unknown key is passed to super as given, which then consults the defaults.
		Object useKey = actualKey(key);
		
		return (null == useKey)
			?	super.getProperty(key, defaults)
			:   super.getProperty((String) useKey, defaults)
			;
	}
	
	public String getProperty(String key)
	{
		Object useKey = actualKey(key);
		
		return (null == useKey)
			?	super.getProperty(key)
			:   super.getProperty((String) useKey)
			;
	}
	
	@SuppressWarnings("deprecation")
    public Object get(Object key)
	{
		Object useKey = actualKey(key);

		return (null == useKey)
			?	super  .get(key)
			:   super  .get(useKey)
			;
	}	

    @SuppressWarnings("unchecked")
	protected synchronized Object remove(Object key, boolean temporary)
	{
		Object useKey = key;

		if(null != _fKeyTranslator)
		{
				// Dropping the translator entry yields the key spelling actually stored in the
				// table.
				useKey = _fKeyTranslator.remove(
					translatedKey(key)
					);
		}
		
		// A temporary removal from put() keeps the key's slot in _fKeyOrder, so a replaced key
		// keeps its position.
		if(	!temporary
			&&	(null != _fKeyOrder)
			&&	(null != useKey)
			)
		{
			_fKeyOrder.removeElement(useKey);
		}
		
		return (null == useKey)
			?	super  .remove(key)
			:	super  .remove(useKey)
			;
	}

	public Object remove(Object key)
	{
		return remove(key, false);
	}
	
	@SuppressWarnings("unchecked")
	public synchronized Object put(Object key, Object value)
	{
		// oldKey must be read before remove(key, true) drops the translator entry.
		Object oldKey 	= actualKey(key),
	      	   oldValue = remove(key, true);
		
		if(null != _fKeyTranslator)
		{
			_fKeyTranslator.put(
				translatedKey(key),
				key
				);
		}
		
		if(null != _fKeyOrder)
		{
			if(null == oldValue)
			{
				_fKeyOrder.addElement(key);
			}
			else
			{
				// The old spelling is replaced in place. For example, put("Host","a") then
				// put("HOST","b") leaves one entry, "HOST"=b, in the first position.
				_fKeyOrder.setElementAt(key, _fKeyOrder.indexOf(oldKey));
			}
		}
		
		super.put(key, value);
		
		return oldValue;
	}

    @SuppressWarnings("unchecked")
	public synchronized void clear()
	{
		super.clear();

		if(null != _fKeyTranslator)
		{
			_fKeyTranslator.clear();
		}
		
		if(null != _fKeyOrder)
		{
			_fKeyOrder.removeAllElements();
		}
	}

	/**
	 * Lists only keys put into this object, in insertion order. Unlike Properties.propertyNames(),
	 * keys found only in the defaults are not listed.
	 */
	public Enumeration<?> propertyNames()
	{
		return (null == _fKeyOrder)
			?	super.propertyNames()
			:   _fKeyOrder .elements()
			;
	}

	public void list(PrintStream out)
	{
		list(out, "-- listing properties --", 40);
	}

	public void list(PrintWriter out)
	{
		list(out, "-- listing properties --", 40);
	}

	@SuppressWarnings("unchecked")
	public void list(PrintStream out, String header, int maxValCols)
	{
		out.println(header);
		
		Enumeration<String> 
		   propList = (Enumeration<String>) propertyNames();
		
		String k, v,
		   	   ellipsis = "...";
		
		while(propList.hasMoreElements())
		{
			k = propList.nextElement();
			v = getProperty(k);

			// Long values are cut to maxValCols characters including the ellipsis. For example,
			// with 40 columns a 50-character value becomes 37 characters plus "...". There is no
			// cut when maxValCols is 3 or less.
			if(	maxValCols < v.length()
				&&	maxValCols > ellipsis.length()
				)
			{
				v = v.substring(0, maxValCols - ellipsis.length())
					+ ellipsis
					;
			}
		
			out.println(k + "=" + v);
		}
	}

	@SuppressWarnings("unchecked")
	public void list(PrintWriter out, String header, int maxValCols)
	{
		out.println(header);
		
		Enumeration<String> 
		   propList = (Enumeration<String>) propertyNames();
		
		String k, v,
		   	   ellipsis = "...";
		
		while(propList.hasMoreElements())
		{
			k = propList.nextElement();
			v = getProperty(k);

			if(	maxValCols < v.length()
				&&	maxValCols > ellipsis.length()
				)
			{
				v = v.substring(0, maxValCols - ellipsis.length())
					+ ellipsis
					;
			}
		
			out.println(k + "=" + v);
		}
	}

	/**
	 * Returns the actual key as it appears in the super(Properties) keys, or
	 * null if it is not found.
	 */
	
	public Object actualKey(Object key)
	{
		return (null == _fKeyTranslator)
			?	translatedKey(key)
			:	_fKeyTranslator .get(
					translatedKey(key)
					)
			;
	}
	
	/**
	 * Returns the key in all lower case, if properties are not case sensitive.
	 */
	public Object translatedKey(Object key)
	{
		// When a translator exists, keys must be Strings.
		return (null == _fKeyTranslator)
			?	key
			:	((String) key) .toLowerCase()
			;
	}
	
	public Properties add(
		boolean 	 clearFirst,
		Properties 	 srcProps,
		boolean 	 overwrite
		)
	{
		return Add(this, clearFirst, srcProps, overwrite);
	}

	public Properties add(
		Properties srcProps, 
		boolean    overwrite
		)
	{
		return add(false, srcProps, overwrite);
	}

	public Properties copy(
		Properties srcProps
		)
	{
		return add(true, srcProps, true);
	}

	/**
	 * Copies each key of srcProps with its value into dstProps, replacing an
	 * existing value only if overwrite is true.  Clears dstProps first if
	 * clearFirst is true.
	 */	
	@SuppressWarnings("unchecked")
	public static Properties Add(
		Properties dstProps, 
		boolean	   clearFirst,
		Properties srcProps,
		boolean	   overwrite
		)
	{
		// A null or identical source is a no-op, so copying a table into itself cannot clear it.
		if(	null != dstProps
			&&	null != srcProps
			&& 	dstProps != srcProps
			)
		{
			if(clearFirst)
			{
				dstProps.clear();
			}
			
			Enumeration<Object> 
			   srcKeys = (Enumeration<Object>) srcProps.propertyNames();
			
			Object key;
			
			while(srcKeys.hasMoreElements())
			{
				key = srcKeys.nextElement();

				// The existing-value test uses dstProps.get(), which is case-insensitive for a
				// PropertiesExtended and does not look at its defaults. propertyNames() also lists the
				// keys of srcProps' defaults, whose values only getProperty() finds.
				if(	overwrite
					||	null == dstProps.get(key)
					)
				{
					dstProps.put(key, (null != srcProps.get(key)) ? srcProps.get(key) : srcProps.getProperty((String) key));
				}
			}
		}
		
		return dstProps;
	}

	public static Properties Add(
		Properties dstProps,
		Properties srcProps,
		boolean overwrite
		)
	{
    	return Add(dstProps, false, srcProps, overwrite);
	}
	
	public static Properties Copy(
		Properties dstProps,
		Properties srcProps
		)
	{
    	return Add(dstProps, true, srcProps, true);
	}
	
	public static Properties Clone(Properties src)
	{
    	// The result has no defaults. The source's own keys are copied into a new
    	// PropertiesExtended.
    	return
    		(null == src)
    		?	src
    		:	Add(new PropertiesExtended(), src, true)
    		;
    }

	/**
	 * The translator maps each lowercased key to its stored spelling, and the order vector holds
	 * each stored key once.
	 */
	protected Hashtable<Object,Object> _fKeyTranslator = new Hashtable<Object,Object>();
	protected Vector<Object>           _fKeyOrder = new Vector<Object>();
}
