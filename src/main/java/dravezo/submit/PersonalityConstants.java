/*
 * Names the selectable personalities as strings, lists them in one array and gives each a matching
 * int index.
 */
package dravezo.submit;

public interface PersonalityConstants {
    final static String PERSONALITY_CLASSIC = "Classic";
    final static String PERSONALITY_NONE = "None";
    final static String PERSONALITY_BEN = "Avery";
    final static String PERSONALITY_BRAD = "Blake";
    final static String PERSONALITY_DAVE = "Casey";
    final static String PERSONALITY_JOHN = "Drew";
    final static String PERSONALITY_RACHEL = "Emery";

    /**
     * The order here must match the index constants below, since each index names a position in
     * this array.
     */
    final static String[] Personalities = new String[] {
	PERSONALITY_CLASSIC,
	PERSONALITY_NONE,
	PERSONALITY_BEN,
	PERSONALITY_BRAD,
	PERSONALITY_DAVE,
	PERSONALITY_JOHN,
	PERSONALITY_RACHEL
    };
    
    final static int
	PERSONALITY_CLASSIC_INDEX = 0,
	PERSONALITY_NONE_INDEX = 1,
	PERSONALITY_BEN_INDEX = 2,
	PERSONALITY_BRAD_INDEX = 3,
	PERSONALITY_DAVE_INDEX = 4,
	PERSONALITY_JOHN_INDEX = 5,
	PERSONALITY_RACHEL_INDEX = 6;

    /**
     * The default is index 0, the Classic entry; LAST_INDEX equals the array length minus one, so
     * it changes with each added personality.
     */
    final static int
	PERSONALITY_DEFAULT_INDEX = 0,
	PERSONALITY_LAST_INDEX = 6; // the index of the last personality
}
