package dravezo.util;

/**
Interface for the basic operations of a table mapping keys to values.
*/
public interface TableOperations
{
/**
* Removes all mappings from this table.
*/
    void clear();
/**
 * Maps the specified key to the specified value in this table.
 * @param key key with which the specified value is to be associated.
 * @param value value to be associated with the specified key.
 * @return previous value associated with specified key, or null if there was no mapping for key.
 */
    Object put(Object key, Object value);

/**
 * Returns the value to which this table maps the specified key.
 * @param key key whose associated value is to be returned.
 * @return the value to which this table maps the specified key, or null if it contains no mapping for this key.
 */
    Object get(Object key);

/**
 * Removes the mapping from this table for this key if present.
 * @param key key whose mapping is to be removed.
 * @return previous value associated with specified key, or null if there is no mapping for key.
 */
    Object remove(Object key);


/**
Returns the number of key-value mappings in this table.
*/
    int size();
}
