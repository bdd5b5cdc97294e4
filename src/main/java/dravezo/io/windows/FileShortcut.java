/*
 * Decides whether a file holds a Windows shortcut and, if so, pulls out the file path it points
 * to; otherwise it hands back the file it was given. The outer isValid opens one FileInputStream
 * that the nested parsers share, reading in a fixed order: FileLocationInfo.isValid asks
 * ShellItemIdList.isValid, which asks LnkFileHeader.isValid. The header reads the first 76 bytes,
 * the item-id list skips its own length, and the location record reads its length and body. That
 * order follows the stream position, so none of them can be reordered. Each stage caches its
 * verdict in a Boolean field, and the location stage closes the stream once it finishes.
 */
package dravezo.io.windows;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 
 * This class provides <code>FileShortcut.GetCanonicalFile(File)</code>, resolving a Java
 * <code>File</code> representing a windows shortcut to the actual <code>File</code> it aliases.
 */
public class FileShortcut
{
    /**
     * Parses and checks the fixed 76-byte header at the start of the stream; the offsets below are
     * built by summing field sizes in file order.
     */
    public class LnkFileHeader
    {
        public static final int OFFSET_MAGIC= 0;
        public static final int SIZE_MAGIC= FileShortcut.SIZE_DWORD;

        /**
         * The offsets work out to GUID 4, flags 20, attributes 24, the three times 28/36/44,
         * length 52, icon 56, show value 60, hot key 64 and the zero pair 68.
         */
        public static final int OFFSET_GUID= OFFSET_MAGIC +SIZE_MAGIC;
        public static final int OFFSET_FLAGS= OFFSET_GUID +FileShortcut.SIZE_GUID;
        public static final int OFFSET_FILE_ATTRIBUTES= OFFSET_FLAGS +FileShortcut.SIZE_DWORD;
        public static final int OFFSET_TIME1= OFFSET_FILE_ATTRIBUTES +FileShortcut.SIZE_DWORD;
        public static final int OFFSET_TIME2= OFFSET_TIME1 +FileShortcut.SIZE_QWORD;
        public static final int OFFSET_TIME3= OFFSET_TIME2 +FileShortcut.SIZE_QWORD;
        public static final int OFFSET_FILE_LENGTH= OFFSET_TIME3 +FileShortcut.SIZE_QWORD;
        public static final int OFFSET_ICON_NUMBER= OFFSET_FILE_LENGTH +FileShortcut.SIZE_DWORD;
        public static final int OFFSET_SHOWWND_VALUE= OFFSET_ICON_NUMBER +FileShortcut.SIZE_DWORD;
        public static final int OFFSET_HOT_KEY= OFFSET_SHOWWND_VALUE +FileShortcut.SIZE_DWORD;
        public static final int OFFSET_UNKNOWN_ZEROS= OFFSET_HOT_KEY +FileShortcut.SIZE_DWORD;

        /**
         * 68 plus two dwords gives 76, the number of bytes isValid reads in one call.
         */
        public static final int SIZE= OFFSET_UNKNOWN_ZEROS +(FileShortcut.SIZE_DWORD *2);
        /**
         * The first dword of a valid header must equal the header size itself, so the magic check
         * compares against 76.
         */
        public static final long DWORD_MAGIC= LnkFileHeader.SIZE;

        /**
         * Bit positions within the flags dword at offset 20, tested with BitIsSet.
         */
        public static final int BIT_FLAGS_SHELL_ITEM_ID_LIST= 0;
            //  .lnk HasLinkTarget
        public static final int BIT_FLAGS_FILE_OR_DIRECTORY= (BIT_FLAGS_SHELL_ITEM_ID_LIST +1);

        /**
         * Bit positions within the attributes dword at offset 24.
         */
        public static final int BIT_FILE_ATTRIBUTES_READ_ONLY= 0;
        public static final int BIT_FILE_ATTRIBUTES_IS_DIRECTORY= 4;
        public static final int BIT_FILE_ATTRIBUTES_IS_NTFS_EFS= 6;
        public static final int BIT_FILE_ATTRIBUTES_IS_COMPRESSED= 11;

        /**
         * Replaced by a fresh array each time isValid parses, so only its contents after
         * validation mean anything.
         */
        protected byte[] _fBytes= new byte[SIZE];
        /**
         * Set only once the magic and GUID checks pass; until then it stays 0, so both flag
         * queries report false.
         */
        protected long _fFlags;

        protected Boolean _fIsValid;

        /**
         * Bit 1 of the flags; isValid runs first, so the header is read before the flag is tested.
         */
        public boolean isFileOrDirectory()
        {
            return isValid()
                && FileShortcut.BitIsSet(_fFlags, BIT_FLAGS_FILE_OR_DIRECTORY);
        }

        /**
         * Bit 0 of the flags; when set, ShellItemIdList must skip a variable-length block before
         * the location record.
         */
        public boolean hasShellItemIdList()
        {
            return isValid()
                && FileShortcut.BitIsSet(_fFlags, BIT_FLAGS_SHELL_ITEM_ID_LIST);
        }

        /**
         * Consumes exactly the first 76 bytes of the shared stream on the first call; later calls
         * return the cached result without reading.
         */
        public boolean isValid()
        {
            if (null== _fIsValid) {
                // A null stream means the file was never opened, so the header is invalid without
                // any reading.
                boolean maybe= (null!= _fFileInputStream);

                if (maybe) {
                    int bytesRead=0;

                    _fBytes= new byte[SIZE];

                    try {
                        // An IOException leaves bytesRead at 0, which then fails the size check
                        // below.
                        bytesRead= _fFileInputStream.read(_fBytes);
                    }
                    catch (IOException eIO) {}

                    if (_DEBUG_)
                        System.err.println(getClass().getName() +".isValid() read " +bytesRead
                                            +" of " +SIZE);

                    maybe= (SIZE == bytesRead);
                }

                if (_DEBUG_)
                    System.err.println(getClass().getName()
                                        +".isValid() maybe?" +maybe);

                // GetValue combines bytes 0 to 3 little-endian, so the bytes 4C 00 00 00 give 76
                // and pass.
                if (maybe)
                    maybe&= (DWORD_MAGIC == FileShortcut.GetValue(_fBytes, OFFSET_MAGIC, SIZE_MAGIC));

                if (_DEBUG_)
                    System.err.println(getClass().getName()
                                        +".isValid() magic=" +Integer.toHexString((int)DWORD_MAGIC)
                                        +"; found " +Integer.toHexString((int)FileShortcut.GetValue(_fBytes, OFFSET_MAGIC, SIZE_MAGIC)));

                // Compares the 16 bytes at offset 4 one by one with the GUID table and stops at
                // the first mismatch.
                for (int g=0; (maybe && (g< FileShortcut.GUID.length)); g++) {
                    maybe&= (FileShortcut.GUID[g] == _fBytes[OFFSET_GUID+g]);

                    if (_DEBUG_)
                        System.err.println("GUID, found "
                                            +g
                                            +": "
                                            +Integer.toHexString(FileShortcut.GUID[g])
                                            +", "
                                            +Integer.toHexString(_fBytes[OFFSET_GUID+g]));
                }

                if (maybe) {
                    // The flags are kept for the two query methods before the final zero checks,
                    // so they hold a value even if those checks fail.
                    _fFlags= FileShortcut.GetDword(_fBytes, OFFSET_FLAGS);

                    // The two dwords at offsets 68 and 72 must both be zero for the header to
                    // count as valid.
                    maybe&= (0 == FileShortcut.GetDword(_fBytes, OFFSET_UNKNOWN_ZEROS));
                    maybe&= (0 == FileShortcut.GetDword(_fBytes, FileShortcut.SIZE_DWORD +OFFSET_UNKNOWN_ZEROS));
                }

                // Caching the result is required: a second parse would read past the header, since
                // the stream has already advanced.
                _fIsValid= new Boolean(maybe);
            }

            return _fIsValid.booleanValue();
        }

        public String toString()
        {
            String asStr;

            // Only a valid header in debug mode gets the detailed form; every other case falls
            // back to Object.toString.
            if (!isValid())
                asStr= super.toString();
            else if (_DEBUG_)
                asStr= getClass().getName()
                        +"["
                        +SIZE
                        +"]"
                        +".flags="
                        +Integer.toHexString((int)_fFlags)
                        +"; isFileOrDirectory?"
                        +isFileOrDirectory()
                        +", hasShellItemIdList?"
                        +hasShellItemIdList();
            else
                asStr= super.toString();

            return asStr;
        }
    }

    /**
     * Follows the header in the stream; it is either absent or a two-byte length followed by that
     * many bytes, which are skipped and never kept.
     */
    public class ShellItemIdList
    {
        public static final int SIZE_LENGTH= FileShortcut.SIZE_SHORT;

        protected Boolean _fIsValid;

        public boolean isValid()
        {
            // Creating the header here lets any caller trigger the whole chain; the header check
            // must run before this reads, so the stream sits at offset 76.
            if (null== _fIsValid) {
                if (null== _fLnkFileHeader)
                    _fLnkFileHeader= new LnkFileHeader();

                boolean maybe= ((null!= _fFileInputStream)
                                && (null!= _fLnkFileHeader)
                                && _fLnkFileHeader.isValid());

                if (maybe) {
                    // Without the flag bit there is nothing to skip, so the list is valid and the
                    // stream is left where it is.
                    maybe= !_fLnkFileHeader.hasShellItemIdList();

                    if (!maybe)
                        try {
                            byte[] buf= new byte[SIZE_LENGTH];
                            // Starts at offset 76; from here on, maybe is false unless both the
                            // read and the skip succeed.
                            long bytesRead= _fFileInputStream.read(buf);

                            if (SIZE_LENGTH == bytesRead) {
                                // A 16-bit little-endian length; for example, the bytes 14 00 give
                                // 20, so 20 bytes are skipped, leaving the stream at 76 + 2 + 20 =
                                // 98.
                                long length= FileShortcut.GetValue(buf, 0, SIZE_LENGTH);

                                // skip may return fewer bytes than asked near the end of the file,
                                // which marks the list invalid.
                                bytesRead= _fFileInputStream.skip(length);
                                maybe= (bytesRead == length);

                                if (_DEBUG_)
                                    System.err.println(getClass().getName()
                                                        +".isValid?"
                                                        +maybe
                                                        +"; skipped "
                                                        +bytesRead
                                                        +" of "
                                                        +length);
                            }
                        }
                        catch (IOException eIO) {}
                }

                // Cached for the same reason as the header: the stream cannot be rewound for a
                // second check.
                _fIsValid= new Boolean(maybe);
            }

            return _fIsValid.booleanValue();
        }
    }

    /**
     * Reads the location record after the item-id list and builds the target path from the offsets
     * it contains, all counted from the record's own start.
     */
    public class FileLocationInfo
    {
        /**
         * Record layout: length 0, offset-after 4, flags 8, local-volume offset 12, path-base
         * offset 16, network-volume offset 20, rest-of-path offset 24.
         */
        public static final int SIZE_LENGTH= FileShortcut.SIZE_DWORD;
        public static final int OFFSET_OFFSET_AFTER= SIZE_LENGTH;
        public static final int OFFSET_FLAGS= OFFSET_OFFSET_AFTER +FileShortcut.SIZE_DWORD;
        public static final int OFFSET_OFFSET_VOLUME_LOCAL= OFFSET_FLAGS +FileShortcut.SIZE_DWORD;
        public static final int OFFSET_OFFSET_PATH_BASE= OFFSET_OFFSET_VOLUME_LOCAL +FileShortcut.SIZE_DWORD;
        public static final int OFFSET_OFFSET_VOLUME_NETWORK= OFFSET_OFFSET_PATH_BASE +FileShortcut.SIZE_DWORD;
        public static final int OFFSET_OFFSET_PATH_REST= OFFSET_OFFSET_VOLUME_NETWORK +FileShortcut.SIZE_DWORD;

        /**
         * Bits within the flags dword at record offset 8.
         */
        public static final int BIT_FLAGS_LOCAL= 0;
        public static final int BIT_FLAGS_NETWORK= (BIT_FLAGS_LOCAL +1);

        protected long _fFlags;

        protected Boolean _fIsValid;

        /**
         * The whole location record, with its own length dword at index 0, so the stored offsets
         * index straight into it.
         */
        protected byte[] _fBytes;
        protected long _fOffsetVolumeLocal;
        protected long _fOffsetVolumeNetwork;
        protected long _fOffsetPathBase;
        protected long _fOffsetPathRest;

        /**
         * Reads _fFlags, which stays 0 until isValid parses the record, so this reports false
         * before then.
         */
        public boolean availableOnLocalVolume()
        {
            return FileShortcut.BitIsSet(_fFlags, BIT_FLAGS_LOCAL);
        }

        public boolean availableOnNetworkVolume()
        {
            return FileShortcut.BitIsSet(_fFlags, BIT_FLAGS_NETWORK);
        }

        /**
         * Final stage of the chain and the only place the shared stream is closed; any stage that
         * fails leaves it false, and the cached result is reused.
         */
        public boolean isValid()
        {
            if (null== _fIsValid) {
                if (null== _fShellItemIdList)
                    _fShellItemIdList= new ShellItemIdList();

                boolean maybe= ((null!= _fFileInputStream)
                                && (null!= _fShellItemIdList)
                                && _fShellItemIdList.isValid());

                //
                //  Now we want to verify that the contexts of the datastream are more than
                //  just the expected length of <code>FileLocationInfo</code>, if not skip for
                //  reading.
                //
                if (maybe) {
                    // Starts from false so that a short read or an IOException below leaves the
                    // record invalid.
                    maybe= false;
                    _fBytes= new byte[SIZE_LENGTH];
                    try {
                        long bytesRead= _fFileInputStream.read(_fBytes);
                        if (SIZE_LENGTH == bytesRead) {
                            //  read and convert the actual length of the structure
                            int length= (int)FileShortcut.GetValue(_fBytes, 0, SIZE_LENGTH);

                            // When the header says there is no file target, only an empty record
                            // is accepted, and the check after closing rejects it anyway.
                            if (!_fLnkFileHeader.isFileOrDirectory())
                                maybe= (0 == length);
                            else {
                                // Bounds the declared length between 4 and the file's total size
                                // before allocating, so a garbage length cannot force a huge
                                // array.
                                maybe= (SIZE_LENGTH <= length) && (length <= _fFile.length());
                                if (maybe) {
                                    //  extend the byte buffer to accomodate the actual length
                                    //  of the structure
                                    byte[] newBuf= new byte[length];
                                    System.arraycopy(_fBytes, 0, newBuf, 0, SIZE_LENGTH);
                                    _fBytes= newBuf;
                                    //  Read the rest of the file-location record
                                    length-= SIZE_LENGTH;
                                    // Fills the rest of the record after the length dword; for a
                                    // declared length of 60 this reads 56 bytes into indices 4 to
                                    // 59.
                                    bytesRead= _fFileInputStream.read(_fBytes, SIZE_LENGTH, length);
                                    maybe= (bytesRead == length);
                                } //  else we want to skip trying to read the structure
                            }
                        } //  else available length was insufficient for this optional chunk
                    }
                    catch (IOException eIO) {}

                    if (maybe) {
                        //
                        //  If we're here it means there is not only the expected header but that
                        //  this <code>.lnk</code> file is expected to point to another file;
                        //  we want to look at the offsets in the file-location-information
                        //  structure on and will determine this file-location-info container
                        //  is not valid if any of these are greater than the number of bytes
                        //  read.
                        //
                        _fFlags= FileShortcut.GetDword(_fBytes, OFFSET_FLAGS);

                        _fOffsetVolumeLocal= FileShortcut.GetDword(_fBytes, OFFSET_OFFSET_VOLUME_LOCAL);
                        _fOffsetVolumeNetwork= FileShortcut.GetDword(_fBytes, OFFSET_OFFSET_VOLUME_NETWORK);
                        _fOffsetPathBase= FileShortcut.GetDword(_fBytes, OFFSET_OFFSET_PATH_BASE);
                        _fOffsetPathRest= FileShortcut.GetDword(_fBytes, OFFSET_OFFSET_PATH_REST);

                        // The offsets must fall inside the record, since _getFile uses them
                        // directly as array indices.
                        maybe= (   (0 <= _fOffsetVolumeLocal) && (_fOffsetVolumeLocal < _fBytes.length)
                                && (0 <= _fOffsetVolumeNetwork) && (_fOffsetVolumeNetwork < _fBytes.length)
                                && (0 <= _fOffsetPathBase) && (_fOffsetPathBase < _fBytes.length)
                                && (0 <= _fOffsetPathRest) && (_fOffsetPathRest < _fBytes.length));
                    }
                }

                // Closes and drops the stream whether parsing succeeded or not; _fFileInputStream
                // is null afterwards, so no stage can read again.
                if (null!= _fFileInputStream) {
                    try {
                        _fFileInputStream.close();
                    }
                    catch (IOException eIO) {}
                    finally {
                        _fFileInputStream= null;
                    }
                }

                //  the header is never created when the file could not be opened
                maybe&= (null!= _fLnkFileHeader) && _fLnkFileHeader.isFileOrDirectory();
                // A shortcut is valid only if it points to a file or directory, on at least one
                // kind of volume, and a non-null path could be built from the record.
                maybe&= availableOnNetworkVolume() || availableOnLocalVolume();
                maybe&= (null!= _getFile());

                _fIsValid= new Boolean(maybe);
            }

            return _fIsValid.booleanValue();
        }

        /**
         * Builds the target from the record alone without checking validity; getFile and isValid
         * are the callers that first check it.
         */
        protected File _getFile()
        {
            File f=null;

            if ((null!= _fLnkFileHeader) && _fLnkFileHeader.isFileOrDirectory() && (null!= _fBytes)
                && (availableOnNetworkVolume() || availableOnLocalVolume())
                && (0 <= _fOffsetPathBase) && (_fOffsetPathBase < _fBytes.length)
                && (0 <= _fOffsetVolumeNetwork) && (_fOffsetVolumeNetwork < _fBytes.length)
                && (0 <= _fOffsetPathRest) && (_fOffsetPathRest < _fBytes.length))
            {
                // The local base path runs up to the network-volume offset when the network flag is
                // also set, otherwise up to the rest-of-path offset, and the byte just before that
                // boundary is dropped; with a base of 28 and a rest of 40 the length is 11, covering
                // bytes 28 to 38.
                int lth= (int)(((availableOnNetworkVolume())
                                ? _fOffsetVolumeNetwork
                                : _fOffsetPathRest)
                            - _fOffsetPathBase
                            - 1);
                // By default the base path starts at the path-base offset.
                int from= (int)_fOffsetPathBase;

                // With only the network flag set there is no local base path: the base is the share
                // name, which the network-volume record points at with its third dword (counted from
                // that record's start), up to its zero byte.
                if (!availableOnLocalVolume() && (_fOffsetVolumeNetwork +NetworkVolumeTable.OFFSET_OFFSET_SHARE_NAME +FileShortcut.SIZE_DWORD <= _fBytes.length))
                {
                    from= (int)(_fOffsetVolumeNetwork +FileShortcut.GetDword(_fBytes, (int)_fOffsetVolumeNetwork +NetworkVolumeTable.OFFSET_OFFSET_SHARE_NAME));
                    // Counts bytes from the share name up to its zero byte or the end of the
                    // record, whichever comes first.
                    for (lth= 0; (0 <= from) && (from +lth < _fBytes.length) && (0 != _fBytes[from +lth]); lth++) ;
                }

                // Drops the base path when the computed span would run outside the record.
                if ((0 <= from) && (0 <= lth) && (lth +from <= _fBytes.length))
                {
                    // Decodes with the platform default charset.
                    String pathBase= new String(_fBytes, from, lth);

                    // The rest of the path runs from its offset to the end of the record minus the
                    // last byte; for a 50-byte record with rest at 40 that is 9 bytes, indices 40
                    // to 48.
                    lth= (int)(_fBytes.length - _fOffsetPathRest -1);

                    if ((0 <= lth) && (lth +_fOffsetPathBase <= _fBytes.length))
                    {
                        String pathRest= new String(_fBytes, (int)_fOffsetPathRest, lth);

                        // Returns null if both parts are empty; if one part is empty it uses the
                        // other alone, and otherwise it puts the rest under the base as a child
                        // path.
                        if (0 < (pathBase.length() +pathRest.length()))
                            f= (0 == pathRest.length())
                                ? new File(pathBase)
                                : ((0 == pathBase.length())
                                    ? new File(pathRest)
                                    : new File(pathBase, pathRest));
                    }
                }

            }

            return f;
        }

        public File getFile()
        {
            // Returns null whenever the record is invalid, so callers need not check isValid
            // themselves.
            return (isValid()) ? _getFile() : null;
        }

        public String toString()
        {
            String asStr;

            // Only reached once isValid has passed, and that requires _getFile to return non-null,
            // so f below is never null.
            if (!isValid())
                asStr= super.toString();
            else {
                StringBuffer msg= new StringBuffer(getClass().getName()
                                                    +"["
                                                    +"]"
                                                    +".flags="
                                                    +Integer.toHexString((int)_fFlags)
                                                    +"; availableOnLocalVolume?"
                                                    +availableOnLocalVolume()
                                                    +", availableOnNetworkVolume?"
                                                    +availableOnNetworkVolume());
                    msg.append("; offsetPathBase="
                                +_fOffsetPathBase
                                +"; offsetPathRest="
                                +_fOffsetPathRest
                                +"\n");
                    // Debug dump of each byte from the base-path offset to the end, with 1-based
                    // positions.
                    for (int p= (int)_fOffsetPathBase; p< _fBytes.length; p++)
                        msg.append(String.valueOf(p+1)
                                    +"/"
                                    +_fBytes.length
                                    +": "
                                    +Integer.toHexString(_fBytes[p])
                                    +", "
                                    +(char)_fBytes[p]
                                    +"\n");

                File f= getFile();
                msg.append("'"
                            +f.toString()
                            +"' exists?"
                            +f.exists()
                            +", isDirectory?"
                            +f.isDirectory()
                            +"\n");

                // The message is built in every case, but it is returned only in debug mode.
                asStr= (_DEBUG_)
                        ? msg.toString()
                        : super.toString();
            }

            return asStr;
        }
    }

    /**
     * Field offsets inside a local-volume record, counted from that record's start: type 4, serial
     * 8, label offset 12, label 16.
     */
    public class LocalVolumeTable
    {
        public static final int SIZE_LENGTH= FileShortcut.SIZE_DWORD;
        public static final int OFFSET_TYPE= SIZE_LENGTH;
        public static final int OFFSET_SERIAL= OFFSET_TYPE +FileShortcut.SIZE_DWORD;
        public static final int OFFSET_OFFSET_LABEL= OFFSET_SERIAL +FileShortcut.SIZE_DWORD;
        public static final int OFFSET_LABEL= OFFSET_OFFSET_LABEL +FileShortcut.SIZE_DWORD;
    }

    /**
     * Field offsets inside a network-volume record: share-name offset at 8 and share name at 20;
     * _getFile uses the share-name offset.
     */
    public class NetworkVolumeTable
    {
        public static final int SIZE_LENGTH= FileShortcut.SIZE_DWORD;
        public static final int OFFSET_UNKNOWN_VALUE_0X2= SIZE_LENGTH;
        public static final int OFFSET_OFFSET_SHARE_NAME= OFFSET_UNKNOWN_VALUE_0X2 +FileShortcut.SIZE_DWORD;
        public static final int OFFSET_UNKNOWN_VALUE_0X0= OFFSET_OFFSET_SHARE_NAME +FileShortcut.SIZE_DWORD;
        public static final int OFFSET_UNKNOWN_VALUE_0X20000= OFFSET_UNKNOWN_VALUE_0X0 +FileShortcut.SIZE_DWORD;
        public static final int OFFSET_SHARE_NAME= OFFSET_UNKNOWN_VALUE_0X20000 +FileShortcut.SIZE_DWORD;
    }

    /**
     * Turned on by setting the system property DEBUG.dravezo.io.windows.FileShortcut to true; it
     * only affects diagnostics on System.err and toString.
     */
    static boolean _DEBUG_= Boolean.getBoolean("DEBUG." +FileShortcut.class.getName());

    public static final int SIZE_SHORT= 2;
    public static final int SIZE_DWORD= 4;
    public static final int SIZE_QWORD= 8;
    public static final int SIZE_GUID= 16;

    /**
     * Masks a signed byte to 0 to 255 before shifting, so that 0xC0 adds 192 and not a negative
     * value.
     */
    public static final int MASK_BYTE= 0xff;

    /**
     * Compared byte for byte against header bytes 4 to 19.
     */
    public static final byte[] GUID= new byte[]
    {
        (byte)0x01,
        (byte)0x14,
        (byte)0x02,
        (byte)0x00,
        (byte)0x00,
        (byte)0x00,
        (byte)0x00,
        (byte)0x00,

        (byte)0xC0,
        (byte)0x00,
        (byte)0x00,
        (byte)0x00,
        (byte)0x00,
        (byte)0x00,
        (byte)0x00,
        (byte)0x46,
    };

    /**
     * The shortcut file itself; getCanonicalFile falls back to it whenever no target can be
     * resolved.
     */
    protected File _fFile;
    /**
     * Opened by isValid and read in turn by the nested parsers, then closed and set to null by
     * FileLocationInfo.isValid.
     */
    protected FileInputStream _fFileInputStream;
    protected Boolean _fIsValid;
    protected LnkFileHeader _fLnkFileHeader;
    protected ShellItemIdList _fShellItemIdList;

    /**
     * Created eagerly; it builds the header and item-id list objects on demand when first
     * validated.
     */
    protected FileLocationInfo _fFileLocationInfo= new FileLocationInfo();

    /**
     * Little-endian: least significant byte at 'offset', <code>size</code> bytes
     * combined into a Java native long.
     */
    public static long GetValue(byte[] buf, int offset, int size)
    {
        long dword= 0;

        //  combine the 'size' bytes starting at offset
        do {
            // Moves from the highest byte down to the lowest; because of the do-while, callers
            // must pass a size of at least 1.
            dword |= ((MASK_BYTE & buf[offset +(--size)]) << (8 *size));
        } while (0 < size);

        return dword;
    }

    public static long GetDword(byte[] buf, int offset)
    {
        return GetValue(buf, offset, SIZE_DWORD);
    }

    public static int GetUnsignedShort(byte[] buf, int offset)
    {
        return (int)GetValue(buf, offset, SIZE_SHORT);
    }

    /**
     * Tests a bit from 0 to 31 using an int mask.
     */
    public static boolean BitIsSet(long dword, int bit)
    {
        return (0 != (dword & (1 << bit)));
    }

    /**
     * @param filepath <code>String</code>; full file path.
     */
    public FileShortcut(String filepath)
    {
        this(new File(filepath));
    }

    /**
     * @param f <code>File</code>; presumably the file raw file-content of which contains
     *      a windows file shortcut.
     */
    public FileShortcut(File f)
    {
        // The constructor does no I/O; the file is not read until isValid or getCanonicalFile is
        // first called.
        super();

        _fFile= f;
    }

    /**
     * The content of the file represented by the <code>File</code> specified in the constructor
     * is examined for data that may possibly correspond to a shortcut.
     * Return <code>true</code> if, and only if, such content is found.
     *
     * @return
     *      <code>true</code>
     *          if, and only if, such content is found.
     *
     * @see getCanonicalFile()
     */
    public boolean isValid()
    {
        if (null== _fIsValid) {
            // Reads the file's state once; the verdict is cached even if the file changes later.
            boolean maybe= (_fFile.exists() && _fFile.canRead());

            if (maybe) {
                long fileLength= _fFile.length();
                // A file shorter than the 76-byte header cannot be a shortcut, so it is rejected
                // before opening.
                maybe= (LnkFileHeader.SIZE <= fileLength);
            }

            if (maybe) {
                try {
                    _fFileInputStream= new FileInputStream(_fFile);
                }
                catch (FileNotFoundException eNotFound) {}

                maybe= (null!= _fFileInputStream);
            }

            // The non-short-circuit &= always runs the chain; with no open stream every stage
            // caches false without reading.
            maybe&= _fFileLocationInfo.isValid();

            _fIsValid= new Boolean(maybe);
        }

        return _fIsValid.booleanValue();
    }

    /**
     * If, and only if, this shortcut is found to be valid as a windows shortcut and the
     * shortcut specifies a location, return a {@link java.io.File}
     * representing this shortcut's reference.  Should a representative path not be identified
     * {@link #_fFile} is returned, and effectively - locally - there is no difference between
     * this object and that returned by this method.
     *
     * @return
     *      this shortcut's reference
     *
     * @see isValid()
     */
    public File getCanonicalFile()
    {
        if (isValid()) {
            File f= _fFileLocationInfo.getFile();

            // Returns the target when it exists, or when the shortcut file itself no longer
            // exists; otherwise it keeps the shortcut file.
            if ((null!= f) && (!_fFile.exists() || f.exists()))
                return f;
        }

        return _fFile;
    }

    /**
     * Shortcut + ".getCanonicalFile()"
     *
     * @see getCanonicalFile()
     */
    public static File GetCanonicalFile(File f)
    {
        // Builds a new instance on each call, so nothing is cached between calls.
        return new FileShortcut(f).getCanonicalFile();
    }

    /**
     * Shortcut + ".getCanonicalFile()"
     *
     * @see getCanonicalFile()
     * @see GetCanonicalFile(File f)
     */
    public static File GetCanonicalFile(String path)
    {
        return new FileShortcut(new File(path)).getCanonicalFile();
    }

    public String toString()
    {
        String str= (_DEBUG_)
                    ? (getClass().getName()
                        +".isValid?"
                        +isValid()
                        +"; _fLnkFileHeader="
                        +_fLnkFileHeader
                        +"; _fFileLocationInfo="
                        +_fFileLocationInfo)
                    : super.toString();

        return str;
    }

    /**
     * Interactive tester: reads paths from standard input and prints each resolved file to
     * standard error.
     */
    public static void main(String[] argsList)
    {
        String line;
        BufferedReader consoleInput= new BufferedReader(new InputStreamReader(System.in));

        try {
            while (true) {
                System.err.println();
                System.err.println("filename?");

                // Stops at end of input, on an empty line, or on a single dot.
                if ((null== (line= consoleInput.readLine()))
                    || (0 >= line.length())
                    || (".".equals(line)))
                    break;
                else
                    System.err.println(GetCanonicalFile(line));
            }
        }
        catch (IOException eIO) {
            eIO.printStackTrace(System.err);
        }
    }
}
