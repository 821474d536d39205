/*
 * Typed converters turn a raw, possibly null, string into the Java value to bind, and four shared
 * instances cover strings, integers, booleans and comma-separated integer lists. Each type also
 * records whether it is scalar. Scalar types carry no TypeLiteral because a binder can use the
 * converted value's class. The list type carries a TypeLiteral so that its generic List<Integer>
 * type survives erasure. Null input maps to a default rather than null: an empty string, 0, false
 * or an empty list.
 */
package com.ralvelor.appstore.commons.guice.sysprop;

import com.google.inject.TypeLiteral;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * The class SystemPropertyType.
 * 
 */
public abstract class SystemPropertyType<T> {

	public static final SystemPropertyType<String> STRING = new StringType();

	public static final SystemPropertyType<Integer> INTEGER = new IntegerType();

	public static final SystemPropertyType<Boolean> BOOLEAN = new BooleanType();

	public static final SystemPropertyType<List<Integer>> LIST_OF_INTEGERS = new ListOfIntegerType();

	private final boolean isScalarValue;

	private final TypeLiteral<T> typeLiteral;

	/**
	 * Instantiates a new SystemPropertyType
	 */
	protected SystemPropertyType(final boolean isScalarValue, final TypeLiteral<T> typeLiteral) {

		this.isScalarValue = isScalarValue;
		this.typeLiteral = typeLiteral;
	}

	public abstract T convert(String s);

	public boolean isScalarValue() {

		return isScalarValue;
	}

	public TypeLiteral<T> getTypeLiteral() {

		return typeLiteral;
	}

	/**
	 * The Class StringType.
	 */
	public static class StringType extends SystemPropertyType<String> {

		/**
		 * Instantiates a new System property string type.
		 */
		protected StringType() {

			super(true, null);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ralvelor.appstore.commons.guice.sysprop.SystemPropertyType#convert(java.lang.String)
		 */
		@Override
		public String convert(final String s) {

			// Null becomes the empty string, so the converted value is never null.
			return ObjectUtils.defaultIfNull(s, "");
		}
	}

	/**
	 * The Class IntegerType.
	 */
	public static class IntegerType extends SystemPropertyType<Integer> {

		/**
		 * Instantiates a new System property integer type.
		 */
		protected IntegerType() {

			super(true, null);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ralvelor.appstore.commons.guice.sysprop.SystemPropertyType#convert(java.lang.String)
		 */
		@Override
		public Integer convert(final String s) {

			// Null yields 0, while non-numeric text such as "12a" makes Integer.valueOf throw
			// NumberFormatException.
			return (s == null) ? Integer.valueOf(0) : Integer.valueOf(s);
		}
	}

	/**
	 * The Class BooleanType.
	 */
	public static class BooleanType extends SystemPropertyType<Boolean> {

		/**
		 * Instantiates a new BooleanType.
		 */
		public BooleanType() {

			super(true, null);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ralvelor.appstore.commons.guice.sysprop.SystemPropertyType#convert(java.lang.String)
		 */
		@Override
		public Boolean convert(final String s) {

			// Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" gives
			// false.
			return (s == null) ? Boolean.FALSE : Boolean.valueOf(s);
		}
	}

	/**
	 * The Class ListOfIntegerType.
	 */
	public static class ListOfIntegerType extends SystemPropertyType<List<Integer>> {

		private static final String LIST_PROPERTY_SEPARATOR = ",";

		/**
		 * Instantiates a new ListOfIntegerType.
		 */
		public ListOfIntegerType() {

			// The anonymous subclass captures List<Integer> so that the binding keeps its generic
			// type.
			super(false, new TypeLiteral<List<Integer>>() {
			});
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ralvelor.appstore.commons.guice.sysprop.SystemPropertyType#convert(java.lang.String)
		 */
		@Override
		public List<Integer> convert(final String s) {

			// a missing value yields an empty list
			if (s == null) {
				return new ArrayList<>();
			}

			// Example: " 4, ,7" splits into " 4", " " and "7"; trimming leaves "4", "" and "7",
			// the blank is dropped, and the result is [4, 7]. An element that is not a number
			// throws NumberFormatException.
			String[] valuesAsString = s.split(LIST_PROPERTY_SEPARATOR);
			List<Integer> result = new ArrayList<>(valuesAsString.length);

			for (String valueAsString : valuesAsString) {

				String trimmedValue = valueAsString.trim();

				if (!trimmedValue.isEmpty()) {

					result.add(Integer.parseInt(trimmedValue));
				}
			}

			return result;
		}
	}
}
