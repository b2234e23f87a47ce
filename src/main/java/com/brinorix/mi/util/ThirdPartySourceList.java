/*
 * Keeps one process-wide registry that resolves a class name to an AbstractDataSource subclass. It
 * loads the class with Class.forName on first use and remembers it. Each call then builds a fresh
 * instance with the no-argument constructor and gives it its context. Every failure is logged and
 * turned into a null return.
 */
package com.brinorix.mi.util;

import com.brinorix.mi.thirdparty.interfaces.AbstractDataSource;
import com.brinorix.mi.thirdparty.interfaces.AbstractDataSourceContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Category;

/**
 * The third-party data source classes (AbstractDataSource subclasses) the application has loaded,
 * by class name. A source names its class in its ConnectionDriver.
 */
public class ThirdPartySourceList
{
	private static Category log = Category.getInstance(ThirdPartySourceList.class.getName());

	private static ThirdPartySourceList instance = null;

	/**
	 * Uses a ConcurrentHashMap so lookups and puts need no instance lock; if two threads miss at
	 * once, both load the class and the later put stores the same Class again.
	 */
	private final Map<String, Class<? extends AbstractDataSource>> classes = new ConcurrentHashMap<String, Class<? extends AbstractDataSource>>();

	private ThirdPartySourceList()
	{
	}

	public static synchronized ThirdPartySourceList getInstance()
	{
		if (instance == null) {
			instance = new ThirdPartySourceList();
		}
		return instance;
	}

	/**
	 * Creates a data source of the class and hands it its context.
	 *
	 * @param className - the AbstractDataSource subclass
	 * @param context - the organisation, source and parameters it serves
	 * @return the new data source, null when there is no such class or it is not a data source
	 *         that can be created
	 */
	public AbstractDataSource getAbstractDataSource(String className, AbstractDataSourceContext context)
	{
		if (className == null) return null;
		try {
			Class<? extends AbstractDataSource> dataSourceClass = classes.get(className);
			if (dataSourceClass == null) {
				// asSubclass throws ClassCastException for a class that is not an
				// AbstractDataSource, so such a name is never stored.
				dataSourceClass = Class.forName(className).asSubclass(AbstractDataSource.class);
				classes.put(className, dataSourceClass);
			}
			// A new object is made on every call, so sources do not share a context; a class
			// without an accessible no-argument constructor ends in the catch.
			AbstractDataSource dataSource = dataSourceClass.getDeclaredConstructor().newInstance();
			dataSource.setDataSourceContext(context);
			return dataSource;
		}
		catch (Exception e) {
			// Every failure, a missing class included, is only logged, so callers must check for
			// null.
			log.error("No third-party data source of class " + className + ": " + e);
			return null;
		}
	}
}
