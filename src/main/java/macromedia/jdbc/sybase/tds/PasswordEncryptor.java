package macromedia.jdbc.sybase.tds;

public class PasswordEncryptor{

    public static byte[] encrypt(byte[] salt, char[] password) throws Exception {
        //Widen salt and password to unsigned values
        short[] inSalt = new short[salt.length];
        int i = 0;
        for(byte b : salt){
            inSalt[i++] = (short)(0xFF & b);
        }
        short[] inPassword = new short[password.length];
        for(int j=0; j < password.length; j++){
            inPassword[j] = (short)(password[j] & 0xFF);
        }
        short[] result = cipherBlock(inSalt, inPassword);
        byte[] cipher = new byte[result.length];
        i = 0;
        for(short s: result){
            cipher[i++] = (byte)s;
        }
        return cipher;
    }

    /**
     *  Encrypts the password with the salt using a block cipher
     *
     * @param salt The 8 byte salt
     * @param password where the bytes represent a char array
     */
    private static short [] cipherBlock (short [] salt, short [] password) throws Exception {
       //Lazy load of tables
        if(!TdsCryptoTable.ready){
            initTables();
        }

       //Password must be 8 bytes * 4, 30 bytes of password maximum
       final int BLOCK_LENGTH = 8, FULL_LEN = 32;
       final int PASSWORD_LEN = 30;

       if (salt.length != BLOCK_LENGTH) throw new Exception ("Invalid Salt Length");
       if (password.length > PASSWORD_LEN) {
           //Cut down password at 30 characters
           short[] next = new short[PASSWORD_LEN];
           System.arraycopy(password, 0, next, 0, next.length);
           password = next;
       }

       //Spread out the password over 32 places
       short [] masterKey = spreadKey (password, salt[0]);

       //Break masterKey into 4 * 8 byte chunks that will be used to generate working blocks
       short [] masterKeyBlock = new short [FULL_LEN];

       for (int block = 0; block < FULL_LEN / BLOCK_LENGTH; block++){
           short[] sub = new short [BLOCK_LENGTH];
           System.arraycopy(masterKey, block << 3, sub, 0, sub.length);

           short[] nub = deriveSubkey(sub, block, salt);

           System.arraycopy(nub, 0, masterKeyBlock, block << 3, nub.length);
       }

       return masterKeyBlock;
    }

    /**
     *  Converts the password and the salt into 32 byte key block
     */
    private static short[] spreadKey(short[] integers, short salt){
        final int KEY_LEN = 32;
        final short ZERO = (short)0x5C;
        //Start with a keyBlock
        short[] keyBlock = new short[KEY_LEN];

        //Initialise all of the keyBlock to ZERO
        for (int kI = 0; kI < KEY_LEN; kI++){
           keyBlock[kI] = ZERO;
        }

        //Fill the keyBlock with the password
        for (int i = 0; i < integers.length; i++){
           keyBlock [(i + salt) % KEY_LEN] = integers[i];
        }

        return keyBlock;
    }

    /**
     *  Makes one block, then applies each salt bit as an XOR with the block, then makes
     *    one more block using this pseudo feistal round
     */
    private static short[] deriveSubkey(short[] key, int subKey, short[] salt){
        //Select a salt based upon byte 0 of the salt
        short[] subMasterKey = new short[8];
        final short baseMasterKeyIndex = 2;
        final int maxMasterKeyIndex = 254;

       int index = salt[0] % maxMasterKeyIndex + baseMasterKeyIndex;

        //Use this to create a subMasterKey by concatenating 8 values from this index
        for (int i = 0; i < 8; i++){
            subMasterKey[i] = TdsCryptoTable.workTable[index][(subKey << 3) + i];
        }
        short [] block = feistelRound(key, expandKey(subMasterKey));

        //Use salt as a way of deciding how to vary the derived key
        for (int i=0; i< 8; i++){
            if (bitAt(salt[i], i + 1) != 0){
                int mkIndex = ((salt[i] + i) * 3) % maxMasterKeyIndex + baseMasterKeyIndex;
                //Encrypt with this key and mix into the block
                short[] masterSalt = new short[8];
                for (int index5 = 0; index5 < 8; index5++){
                    masterSalt[index5] = TdsCryptoTable.workTable[mkIndex][(subKey << 3) + index5];
                }
                block = feistelRound(block, expandKey(masterSalt));
            }else{
                //This is another alternative - XOR the salt with first char, then each successive where there is no bit
                block = xorWithSeed(block, salt[i]);
            }
        }
        return block;
    }

    private static short[] xorWithSeed(short[] block, short seed){
        short[] a = new short[8];
        a[0] = (short)(seed ^ block[0]);
        for (int j = 1; j < 8; j++){
            a[j] = (short)(a[j-1] ^ block[j]);
        }
        return a;
    }

    private static int bitAt(short salt, int n){
        return salt & (0x01 << (8 - n));
    }

    /**
     *  Takes key byte string and produces a key schedule array
     *      which is used to feed subkeys into the Feistal function encryption process
     */
    private static short [][] expandKey(short[] key){
        final short ZERO = 0x00;
        short [][] keyArray = new short [16][2];

        //Split key into 2 blocks of 4
        short[] keyLower = new short[4];
        System.arraycopy(key, 0, keyLower, 0, 4);
        short[] keyUpper = new short[4];
        System.arraycopy(key, 4, keyUpper, 0, 4);
        short[] rotor = {ZERO, ZERO, ZERO, ZERO};
        short[] upper = keyUpper;
        short[] lower = keyLower;
        //for 8 rounds
        for (int i=0; i< 8; i++){
         //Through a data mix of upper and lower
            short[] tmpSwap = mixHalves(lower, xorArrays(upper, rotor));
            lower = upper;           //lower =  upper
            upper = tmpSwap;         //upper =  new built thing

         //Add result to working keyArray
            keyArray[i<<1][0] = upper[0];
            keyArray[i<<1][1] = upper[1];
            keyArray[(i<<1) + 1][0] = upper[2];
            keyArray[(i<<1) + 1][1] = upper[3];
        }

        return keyArray;
    }

    /**
     *  Builds workTable from substitutionTable on first use.
     */
    private static void initTables()  {

        if(TdsCryptoTable.ready){
            return;
        }

        short [][] keyArray = new short [16][2];
        short[][] wT = TdsCryptoTable.workTable;

      //First row: substitution row offset by 87
        final short squareAscii = 87;
        for (int i = 0; i < 32; i++){
            wT[0][i] = (short) (TdsCryptoTable.substitutionTable[0][i] - squareAscii);
        }

        //Second row: reverse Feistal rounds keyed by the first substitution row
        for (int j=0; j< 4; j++){

            short[] masterSubKey = new short[8];
            System.arraycopy(TdsCryptoTable.substitutionTable[0], j << 3, masterSubKey, 0, 8);

            //Get master keyArray
            keyArray = expandKey(masterSubKey);
            //Get 8 subkey values
            short[] masterSubKeyTwo = new short[8];
            System.arraycopy(TdsCryptoTable.substitutionTable[1], j << 3, masterSubKeyTwo, 0, 8);

            //Decipher at reversed Feistal
            short[] resultTwo = reverseFeistelRound(masterSubKeyTwo, keyArray);

            int index = j << 3;
            for(short i: resultTwo){
                wT[1][index] = i;
                index++;
            }
        }

        //Remaining rows: XOR of adjacent substitution rows
       for (int h=2; h<256; h++){
           for (int k=0; k<4; k ++){

               short[] mastCrc = new short[8];
               System.arraycopy(TdsCryptoTable.substitutionTable[h-1], k << 3, mastCrc, 0, 8);

               short[] mastCrcTwo = new short[8];
               System.arraycopy(TdsCryptoTable.substitutionTable[h], k << 3, mastCrcTwo, 0, 8);
               short[] xory = xorArrays(mastCrc, mastCrcTwo);

               System.arraycopy(xory, 0, wT[h], k << 3, 8);
           }
       }
       TdsCryptoTable.ready = true;
    }

    /**
     *  Reverses the feistal round operation to produce encryption/decryption
     */
    private static short[] reverseFeistelRound(short[] in, short[][] key){
        short[] ciphertext = new short[8];

        //Calculate the first working XOR
        short[] key2 = joinQuarters(key[12], key[13], key[14], key[15]);
        //Copy XX
        short[] xory = new short[in.length];
        System.arraycopy(in, 0, xory, 0, in.length);
        short [] mix1 = xorArrays(xory, key2);        //XX Arrays
        //Build upper XOR
        final short ZERO = 0x0000;
        final short[] zeroLower = {ZERO, ZERO, ZERO, ZERO};
        short[] xorianArray = concatHalves(zeroLower, mix1);
        short[] mix2Xor = xorArrays(mix1, xorianArray);

        //Feistal Network Split - upper to lower
        short[] upper2 = new short[mix2Xor.length/2];
        short[] lower2 = new short[mix2Xor.length/2];
        System.arraycopy(mix2Xor, mix2Xor.length/2, upper2, 0, mix2Xor.length/2);
        System.arraycopy(mix2Xor, 0, lower2, 0, mix2Xor.length/2);
        for(int k=8; k >=1; k--){
           short[] temp = new short[upper2.length];
           System.arraycopy(upper2, 0, temp, 0, upper2.length);
           //Swap lower and upper2
           //upper = lower XOR rotate(upper) XOR key(k-1)
           upper2 = xorArrays(lower2, mixHalvesReverse(upper2, key[k - 1]));
           //lower = upper
           lower2 = temp;
        }
        //Build ok XOR
        short[] xorQ1 = concatHalves(upper2, lower2);           //Construct upper Part
        xorianArray = concatHalves(zeroLower, upper2);          //Construct lower Part
        short[] mix3Xor = xorArrays(xorQ1, xorianArray);
        xorQ1 = xorArrays(mix3Xor, joinQuarters(key[8], key[9], key[10], key[11]));
        ciphertext = xorQ1;
        return ciphertext;
    }

    /**
     *  Feistal cipher round operation which uses successive rotors and XOR operations
     */
    private static short[] feistelRound(short[] in, short[][] key){
        short[] ciphertext = new short[8];

        //Calculate the first working XOR
        short[] key2 = joinQuarters(key[8], key[9], key[10], key[11]);
        //Copy XX
        short[] xory = new short[in.length];
        System.arraycopy(in, 0, xory, 0, in.length);
        short [] mix1 = xorArrays(xory, key2);        //XX
        //Build mix2xor
        final short ZERO = 0x0000;
        final short[] zeroLower = {ZERO, ZERO, ZERO, ZERO};
        short[] xorianArray = concatHalves(zeroLower, mix1);
        short[] mix2Xor = xorArrays(mix1, xorianArray);

        //Feistal Network Split
        short[] lower2 = new short[mix2Xor.length/2];
        short[] upper2 = new short[mix2Xor.length/2];
        System.arraycopy(mix2Xor, 0, lower2, 0, mix2Xor.length/2);
        System.arraycopy(mix2Xor, mix2Xor.length/2, upper2, 0, mix2Xor.length/2);

        for(int k=0; k < 8; k++){
           short[] temp = new short[upper2.length];
           System.arraycopy(upper2, 0, temp, 0, upper2.length);
           //Swap lower and upper2
           //upper = lower XOR rotate(upper) XOR key(k)
           upper2 = xorArrays(lower2, mixHalvesReverse(upper2, key[k]));
           //lower = upper
           lower2 = temp;
        }

        //Build ok xory
        short[] xorQ1 = concatHalves(upper2, lower2);            //Construct upper Part
        xorianArray = concatHalves(zeroLower, upper2);           //Construct lower Part
        short[] mix3Xor = xorArrays(xorQ1, xorianArray);
        xorQ1 = xorArrays(mix3Xor, joinQuarters(key[12], key[13], key[14], key[15]));
        ciphertext = xorQ1;
        return ciphertext;
    }

    /**
     *  Mix works on upper and lower halves separately
     */
    private static short[] mixHalves(short [] lower2, short [] upper2){
        short[] xory = new short[4];

        short a = (short)(lower2[0] ^ lower2[1]);
        short b = (short)(lower2[2] ^ lower2[3]);
        short c = mixWord(a, (short)(b ^ upper2[0]), 1);
        short d = mixWord(b, (short)(c ^ upper2[1]), 0);
        short e = mixWord(lower2[0], (short)(c ^ upper2[2]), 0);
        short f = mixWord(lower2[3], (short)(d ^ upper2[3]), 1);
        xory[0] = e;
        xory[1] = c;
        xory[2] = d;
        xory[3] = f;
        return xory;
    }

    /** mix halves in the reverse manner */
    private static short[] mixHalvesReverse(short [] lower2, short [] upper2){
        short[] xory = new short[4];
        short a = (short)(lower2[1] ^ upper2[0] ^ lower2[0]);
        short b = (short)(lower2[2] ^ upper2[1] ^ lower2[3]);
        short c = mixWord(a, b, 1);
        short d = mixWord(b, c, 0);
        short e = mixWord(lower2[0], c, 0);
        short f = mixWord(lower2[3], d, 1);
        xory[0] = e;
        xory[1] = c;
        xory[2] = d;
        xory[3] = f;
        return xory;
    }

    /**
     *  Adds the values modulo 256 and rotates the result left by two bits
     */
    private static short mixWord(short a, short b, int rotorValue){
        short f = (short)((((a + b + rotorValue) % 256) << 2) & 0xFF);
        short g = (short)((a + b + rotorValue) % 256 >> 6);
        return (short)(f + g);
    }

    /**
     *   Concatenates the first four values of each array into an eight value array
     */
    private static short[] concatHalves(short [] upper2, short [] lower2){
        short[] concat = new short[8];
        concat[0] = upper2[0];
        concat[1] = upper2[1];
        concat[2] = upper2[2];
        concat[3] = upper2[3];
        concat[4] = lower2[0];
        concat[5] = lower2[1];
        concat[6] = lower2[2];
        concat[7] = lower2[3];

        return concat;
    }

    /**
     *   XORs two arrays element by element
     *
     *     concat1   first array, its length is the length of the result
     *     concat2   second array, at least as long as concat1
     */
    private static short[] xorArrays(short[] concat1, short[] concat2) {
        int b = 0;
        short result[] = new short[concat1.length];
        for( short i : concat1){
            result[b] = (short)(i ^ concat2[b]);
            b++;
        }
        return result;
    }

    /**
     *   Joins the four byte keys to produce a single eight byte key
     */
    private static short[] joinQuarters(short [] a, short [] b, short [] c, short [] d){
        short[] join = new short[8];

        join[0] = a[0];
        join[1] = a[1];
        join[2] = b[0];
        join[3] = b[1];
        join[4] = c[0];
        join[5] = c[1];
        join[6] = d[0];
        join[7] = d[1];

        return join;
    }

}
