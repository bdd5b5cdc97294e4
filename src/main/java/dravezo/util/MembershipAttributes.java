package dravezo.util;

/**
 * Used to define special characteristics of a membership, such
 * as ignoring case, being unique (not allowing duplicates) or whether it
 * is sorted alphabetically.
 */
public class MembershipAttributes
	implements Cloneable
{
	/**
	 * "Unique" allows having only UNIQUE members, ensuring that there are no
	 * duplicates, and requiring an additional test to ensure uniqueness.
	 */
	public boolean 
		unique = false,
	/**
	 * Whether to ignore case or not
	 */
		ignoreCase = false,
	/**
	 * "Trim" will cause just the leading and trailing whitespace to be removed.
	 */
		trim = false,
	/**
	 * "Sorted" causes the members to be sorted alphabetically
	 */
	 	sorted = false;
	
	/**
	 * A shallow copy is enough because all fields are booleans. CloneNotSupportedException cannot
	 * occur because the class implements Cloneable.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch(CloneNotSupportedException eNoCloning)
		{
			throw new InternalError(eNoCloning .getMessage());
		}
	}
}
