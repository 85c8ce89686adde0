/*
 * Builds Java objects from bean definitions that are read from XML by the Simple serializer and
 * kept per parsed document set. A definition is first looked up by id, then its class is resolved,
 * a constructor is chosen from the resolved argument values, and named properties are set through
 * accessor write methods. Arguments and property values can be literals, references, nested beans,
 * arrays, lists or maps, and each of these is resolved recursively through the same lookup. Built
 * instances are cached by id, so later requests for that id return the same object.
 */
package com.raltalor.purple.android.commons.bundle.bean;

import android.graphics.Rect;
import android.net.Uri;

import com.beans.introspection.BeanIntrospectionException;
import com.google.common.reflect.Invokable;
import com.raltalor.purple.android.commons.bundle.bean.model.Bean;
import com.raltalor.purple.android.commons.bundle.bean.model.Beans;
import com.raltalor.purple.android.commons.bundle.bean.model.ConstructorArg;
import com.raltalor.purple.android.commons.bundle.bean.model.Property;
import com.raltalor.purple.android.commons.bundle.bean.model.TypeConverter;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;
import com.raltalor.purple.android.content.ContentStore;

import de.artifacts.purplekit.PKObject;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PKBeanFactory {

	private final static Logger log = LoggerFactory.getLogger(PKBeanFactory.class);

	/**
	 * Maps a bean id, or a referenced id, to the object already built for it; it is filled before
	 * properties are applied.
	 */
	private final InstanceCache instanceCache;
	/**
	 * Maps an id to the bean definition first seen with it in getBeanInstance; findBean checks it
	 * before scanning the parsed document sets.
	 */
	private final BeanRegistry beanRegistry;
	private final Serializer serializer;
	private final BeansProvider beansProvider;
	private final ClassCache classCache;
	private final AccessorCache accessors;
	private final ContentStore store;

	public PKBeanFactory(final ContentStore store) {
		this.store = store;
		this.accessors = new AccessorCache();
		this.classCache = new ClassCache();
		this.instanceCache = new InstanceCache();
		this.beanRegistry = new BeanRegistry();
		this.beansProvider = new BeansProvider();
		// TreeStrategy takes its class and length information from the attributes named clazz and
		// len in the XML.
		this.serializer = new Persister(new AnnotationStrategy(new TreeStrategy(
		    "clazz", "len")));
	}

	/**
	 * Deserializes a Beans document and registers it so findBean can search its definitions; on
	 * any parse error it logs and returns null without registering anything.
	 */
	public Beans parseBeans(final InputStream resource) {
		try {
			final Beans beans = this.serializer.read(Beans.class, resource);
			this.beansProvider.add(beans);
			return beans;
		}
		catch (final Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Caches the new instance under its id before properties are resolved, so a property that
	 * refers back to this id through getBean2 gets this instance instead of building a second one.
	 */
	@SuppressWarnings("unchecked")
	public <T> T buildBean(final Bean bean) {
		final Object instance = instantiate(bean);
		if (instance != null) {
			if (bean.getId() != null) {
				BeanPropertyUtils.getInstance().setProperty(instance, "id", bean.getId());
				this.instanceCache.put(bean.getId(), instance);
			}
			applyProperties(bean, instance);
		}
		return (T) instance;
	}

	/**
	 * Returns the first definition found, checking the registry and then each parsed document set
	 * in the order they were added; returns null if no set defines the id.
	 */
	public Bean findBean(final String id) {
		Bean bean = null;
		if (this.beanRegistry.contains(id)) {
			bean = this.beanRegistry.get(id);
		}
		if (bean == null) {
			for (final Beans beans : this.beansProvider.getBeans()) {
				Bean findBean = beans.getBean(id);
				if (findBean != null) {
					bean = findBean;
					break;
				}
			}
		}
		return bean;
	}

	/**
	 * Resolves a reference by id, returning the cached instance when one exists and otherwise
	 * building from the definition found by findBean.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getBean2(final String id) {
		if (this.instanceCache.contains(id)) {
			return (T) this.instanceCache.get(id);
		}
		final Bean bean = findBean(id);
		return getBeanInstance(bean);
	}

	@SuppressWarnings("unchecked")
	public <T> T getBeanInstance(final Bean bean) {
		if (bean == null) {
			log.warn("getBeanInstance of null bean");
			return null;
		}
		final String originalId = bean.getId();
		final String referencedBeanId = bean.getReferencedBeanId();
		// Prefers the bean's own id and falls back to the id it references; with neither, the key
		// is null and registerInstance does not cache the result.
		String cacheKey = originalId != null ? originalId : referencedBeanId != null ? referencedBeanId : null;
		if (originalId != null && !this.beanRegistry.contains(originalId)) {
			this.beanRegistry.put(originalId, bean);
		}
		Object instance = null;
		if (this.instanceCache.contains(cacheKey)) {
			instance = this.instanceCache.get(cacheKey);
		}
		if (instance == null) {
			instance = buildBean(bean);
			if (instance != null) {
				registerInstance(cacheKey, instance);
			}
		}
		return (T) instance;
	}

	private void registerInstance(final String id, final Object instance) {
		if (id != null) {
			this.instanceCache.put(id, instance);
		}
	}

	/**
	 * Returns null, with the cause logged, when the class is missing, no public constructor
	 * matches or construction throws, including an IllegalStateException from createArray.
	 */
	private Object instantiate(final Bean bean) {
		Object instance = null;
		try {
			final Class<?> clazz = loadClass(bean.getBeanClass());
			if (clazz == null) {
				log.warn("no class for bean {} found", bean);
				return instance;
			}
			final List<Object> params = getConstructorArgValues(bean);
			// With no resolved arguments the public no-argument constructor is used.
			if (params.isEmpty()) {
				instance = clazz.newInstance();
			}
			else {
				final Object[] args = params.toArray(new Object[params.size()]);
				// Uses the runtime class of each argument value, so a constructor matches only
				// when every declared parameter type accepts that class.
				final Class[] paramClasses = new Class[args.length];
				for (int i = 0, length = args.length; i < length; ++i) {
					paramClasses[i] = args[i].getClass();
				}
				final Constructor<?>[] constructors = clazz.getConstructors();
				// The first public constructor whose parameter count and types match wins; if none
				// matches, instance stays null.
				for (final Constructor<?> constructor : constructors) {
					final Class<?>[] consArgsClasses = constructor.getParameterTypes();
					if (consArgsClasses.length == paramClasses.length) {
						boolean assignableFrom = true;
						for (int i = 0, length = consArgsClasses.length; i < length; ++i) {
							Class<?> consArgClass = consArgsClasses[i];
							if (!consArgClass.isAssignableFrom(paramClasses[i])) {
								assignableFrom = false;
								break;
							}
						}
						if (assignableFrom) {
							instance = Invokable.from(constructor).invoke(null, args);
							break;
						}
					}
				}
			}
		}
		catch (final InstantiationException e) {
			log.error("Error creating object for bean {}: ", bean, e);
		}
		catch (final InvocationTargetException e) {
			log.error("Error creating object for bean {}: ", bean, e);
		}
		catch (final IllegalAccessException e) {
			log.error("Error creating object for bean {}: ", bean, e);
		}
		catch (final Exception e) {
			log.warn("error constructing object for bean {}: {}", bean, e.getMessage(), e);
		}
		return instance;
	}

	/**
	 * Tries the name as given, then the same name inside PKObject's package; a name such as Foo
	 * becomes de.artifacts.purplekit.Foo. Only classes that were found are cached, so a name that
	 * fails is looked up again on every call.
	 */
	private Class<?> loadClass(final String clazz) {
		if (clazz != null && !this.classCache.contains(clazz)) {
			Class klass = null;
			try {
				klass = Class.forName(clazz);
			}
			catch (final ClassNotFoundException e) {
				log.warn("couldn't resolve class {}: {}", clazz, e.getMessage());
				klass = loadConcatenatedClass(clazz);
			}
			if (klass != null) {
				this.classCache.put(clazz, klass);
			}
		}
		return this.classCache.get(clazz);
	}

	/**
	 * Treats the type first as a class name and then as one of the ValueType keywords; a null
	 * type, or one that matches neither, yields null.
	 */
	public TypeConverter resolveType(final String type) {
		TypeConverter converter = null;
		if (type != null) {
			converter = loadModelForClass(type);
			if (converter == null) {
				converter = resolveModelByType(type);
			}
		}
		return converter;
	}

	private Class<?> loadConcatenatedClass(final String clazz) {
		final String name = String.format("%s.%s", PKObject.class.getPackage().getName(), clazz);
		try {
			return Class.forName(name);
		}
		catch (final ClassNotFoundException e) {
			log.warn("couldn't resolve concatenated class {}: {}", name, e.getMessage());
		}
		return null;
	}

	/**
	 * Arguments that resolve to null are left out, so the list can be shorter than the declared
	 * arguments and is then matched against constructors with fewer parameters.
	 */
	private List<Object> getConstructorArgValues(final Bean bean) {
		final List<Object> constructorArgs = new ArrayList<Object>(5);
		final List<ConstructorArg> args = bean.getConstructorArgs();
		if (args != null && !args.isEmpty()) {
			for (final ConstructorArg arg : args) {
				final Object param = resolveArgument(arg);
				if (param != null) {
					constructorArgs.add(param);
				}
			}
		}
		return constructorArgs;
	}

	/**
	 * Picks the first source that is set, in the order ref, value, array, nested bean; this order
	 * differs from the one resolvePropertyValue uses.
	 */
	private Object resolveArgument(final ConstructorArg arg) {
		Object param;
		final String ref = arg.getRef();
		final List<Bean> array = arg.getArray();
		final String value = arg.getValue();
		final String type = arg.getType();
		final Bean beanArg = arg.getBean();
		if (ref != null) {
			param = getBean2(ref);
		}
		else if (value != null) {
			param = convertValue(type, value);
		}
		else if (array != null && !array.isEmpty()) {
			param = createArray(array);
		}
		else if (beanArg != null) {
			param = getBeanInstance(beanArg);
		}
		else {
			param = null;
		}
		return param;
	}

	private Object convertValue(final String type, final String value) {
		TypeConverter converter;
		if (type != null) {
			converter = resolveType(type);
		}
		else {
			// With no type given, the value is converted as a String.
			converter = new TypeConverter(String.class);
		}
		// A type that cannot be resolved makes the argument null, so getConstructorArgValues drops
		// it.
		return converter != null ? converter.convert(value) : null;
	}

	/**
	 * Builds an array whose component type is the class of the first element, for example a
	 * String[] for two string beans; elements of different classes throw IllegalStateException.
	 */
	private Object[] createArray(final List<Bean> array) {
		final List<Object> arrayObjects = new ArrayList<Object>();
		for (final Bean bean : array) {
			final Object instance = getBeanInstance(bean);
			arrayObjects.add(instance);
		}
		Class<?> lastClazz = null;
		for (final Object instance : arrayObjects) {
			final Class<?> clazz = instance.getClass();
			if (lastClazz == null || lastClazz.equals(clazz)) {
				lastClazz = clazz;
			}
			else {
				throw new IllegalStateException("array has to have the same types as content");
			}
		}
		final Object[] join = arrayObjects.toArray((Object[]) Array.newInstance(arrayObjects.get(0).getClass(), arrayObjects.size()));
		return join;
	}

	/**
	 * Each property is applied on its own, so one failing property is logged and skipped while the
	 * rest are still set.
	 */
	private void applyProperties(final Bean bean, final Object instance) {
		if (bean.getProperties() != null) {
			for (final Property prop : bean.getProperties()) {
				if (prop.getName() == null) {
					log.warn("encountered property without name - check your xml... [property={}]", prop);
					continue;
				}

				try {
					applyProperty(prop, instance);
				}
				catch (final Exception e) {
					// a property that cannot be applied is skipped
					log.warn("could not apply property {}: {}", prop, e.getMessage(), e);
				}
			}
		}
	}

	private void applyProperty(final Property prop, Object instance) throws BeanIntrospectionException, InvocationTargetException, IllegalAccessException {
		String propName = prop.getName();
		// A dotted name walks the getters to the object that owns the last segment: for
		// frame.origin.x it calls the frame getter, then the origin getter on its result, and sets
		// x on that object. A null step makes getClass throw, and applyProperties skips the
		// property.
		if (propName != null && propName.contains(".")) {
			final String[] splitNames = propName.split("\\.");
			Object assignInstance = instance;
			for (int i = 0; i < splitNames.length - 1; i++) {
				final Class<?> clazz = assignInstance.getClass();
				final String name = splitNames[i];
				final Method assignMethod = this.accessors.getDescriptor(clazz, name).getReadMethod();
				assignInstance = assignMethod.invoke(assignInstance);
			}
			propName = splitNames[splitNames.length - 1];
			instance = assignInstance;
		}

		final Class<?> assignInstanceClazz = instance.getClass();
		final Method method = this.accessors.getDescriptor(assignInstanceClazz, propName).getWriteMethod();

		// The value is resolved only when a write method exists, so nested beans are not built for
		// properties that cannot be set.
		if (method != null) {
			final Object value = resolvePropertyValue(prop);
			method.invoke(instance, value);
		}
		else {
			log.warn("no writeMethod found for property {}", prop);
		}
	}

	/**
	 * Picks the first source that is set, in the order literal value, array, ref, nested bean,
	 * map; with none, the property is set to null.
	 */
	private Object resolvePropertyValue(final Property prop) {
		Object value = null;
		final String propValue = prop.getValue();
		final String refValue = prop.getRef();
		final Map<String, Bean> map = prop.getMap();
		final Bean beanValue = prop.getBean();
		final List<Bean> beans = prop.getArray();
		if (propValue != null) {
			value = convertPropertyValue(prop);
		}
		else if (beans != null && !beans.isEmpty()) {
			value = createBeanList(beans);
		}
		else if (refValue != null) {
			value = getBean2(refValue);
		}
		else if (beanValue != null) {
			value = getBeanInstance(beanValue);
		}
        else if (map != null && !map.isEmpty()) {
			value = createBeanMap(map);
        }
		else {
			log.warn("property {} has no value, array, bean, map nor ref", prop);
		}
		return value;
	}

	private Object convertPropertyValue(final Property prop) {
		Object value = null;
		String valueType = prop.getType();
		PropertyType type = PropertyType.UNKNOWN;
		if (valueType != null) {
			try {
				// Matches the type name without regard to case, so float and FLOAT both select
				// FLOAT; an unknown name leaves UNKNOWN and falls through to the default branch.
				type = PropertyType.valueOf(valueType.toUpperCase(Locale.ENGLISH));
			}
			catch (final IllegalArgumentException e) {
				log.warn("encountered unknown property type {} for property {} ({})", valueType, prop, e.getMessage());
			}
		}
		switch (type) {
		case FLOAT:
			// A malformed number throws NumberFormatException, and applyProperties catches it and
			// skips the property.
			value = Float.valueOf(prop.getValue());
			break;
		case INTEGER:
			value = Integer.valueOf(prop.getValue());
			break;
		case BOOLEAN:
			value = Boolean.valueOf(prop.getValue());
			break;
		case PLATFORMCOLOR:
			value = DrawableTintHelper.parseColor(prop.getValue());
			break;
		case URL:
			value = Uri.parse(prop.getValue());
			break;
		case RECT:
			value = parseRect(prop.getValue());
			break;
		default:
			// With no recognized type, the property named excludeFromPaging is still turned into a
			// Boolean; every other property keeps its raw string.
			if ("excludeFromPaging".equals(prop.getName())) {
				return Boolean.valueOf(prop.getValue());
			}
			value = prop.getValue();
			break;
		}

		return value;
	}

	/**
	 * Reads x, y, width and height, with or without braces, and turns them into edges:
	 * {10,20,30,40} becomes left 10, top 20, right 40, bottom 60. A null string gives an empty
	 * Rect.
	 */
	private Rect parseRect(final String s) {
		final Rect rect = new Rect();
		if (s != null) {
			final String[] split = s.replaceAll("[{}]", "").trim().split(",");
			int left = Integer.valueOf(split[0]);
			int top = Integer.valueOf(split[1]);
			int right = left + Integer.valueOf(split[2]);
			int bottom = top + Integer.valueOf(split[3]);
			rect.set(left, top, right, bottom);
		}
		return rect;
	}

	private List<Object> createBeanList(final List<Bean> beans) {
		final List<Object> beanList = new ArrayList<Object>(beans.size());
		for (final Bean bean : beans) {
			// An entry that references another bean is built from the definition registered under
			// that id, not from the entry itself.
			final String beanId = bean.getReferencedBeanId();
			if (beanId != null) {
				final Bean properBean = findBean(beanId);
				beanList.add(getBeanInstance(properBean));
			}
			else {
				beanList.add(getBeanInstance(bean));
			}
		}
		return beanList;
	}

	/**
	 * Keeps every key; an entry with no bean maps to null.
	 */
	private Map<String, Object> createBeanMap(final Map<String, Bean> map) {
		final Set<Map.Entry<String, Bean>> entrySet = map.entrySet();
		final Map<String, Object> resultMap = new HashMap<String, Object>(map.size());
		if (entrySet != null && !entrySet.isEmpty()) {
			for (final Map.Entry<String, Bean> entry : entrySet) {
				final String key = entry.getKey();
				Object value = null;
				final Bean bean = entry.getValue();
				if (bean != null) {
					value = getBeanInstance(bean);
				}
				resultMap.put(key, value);
			}
		}
		return resultMap;
	}

	/**
	 * Returns null when no class has the given name, so resolveType can try the type keywords
	 * next.
	 */
	protected TypeConverter loadModelForClass(final String clazz) {
		Class<?> klass = null;
		TypeConverter properties = null;
		try {
			klass = Class.forName(clazz);
			properties = new TypeConverter(klass);
		}
		catch (final ClassNotFoundException e) {
			// no specific class found for this type; the caller falls back
			// to a generic type.
		}
		return properties;
	}

	/**
	 * The keywords string, selector and bean all give String conversion, url gives Uri, and
	 * integer gives Integer; any other keyword gives null.
	 */
	protected TypeConverter resolveModelByType(final String type) {
		TypeConverter converter;
		switch (ValueType.parse(type)) {
		case INTEGER:
			converter = new TypeConverter(Integer.class);
			break;
		case STRING:
			converter = new TypeConverter(String.class);
			break;
		case URL:
			converter = new TypeConverter(Uri.class);
			break;
		case SELECTOR:
			converter = new TypeConverter(String.class);
			break;
		case UNKNOWN:
			converter = null;
			log.warn("unknown class {}", type);
			break;
		case BEAN:
		default:
			converter = new TypeConverter(String.class);
		}
		return converter;
	}

	private static enum ValueType {
		URL,
		INTEGER,
		BEAN,
		STRING,
		SELECTOR,
		UNKNOWN;

		/**
		 * Upper-cases the value and turns spaces into underscores before matching; a null or
		 * unmatched value gives UNKNOWN instead of an exception.
		 */
		public static ValueType parse(final String value) {
			ValueType type;
			try {
				type = ValueType.valueOf(value.toUpperCase(Locale.ENGLISH).replaceAll(" ", "_"));
			}
			catch (final Exception e) {
				type = ValueType.UNKNOWN;
			}
			return type;
		}
	}

	/**
	 * Types a literal property value can declare; convertPropertyValue handles STRING and UNKNOWN
	 * alike as the raw string.
	 */
	public static enum PropertyType {
		BOOLEAN,
		FLOAT,
		URL,
		STRING,
		PLATFORMCOLOR,
		RECT,
		INTEGER,
		UNKNOWN;
	}

}
