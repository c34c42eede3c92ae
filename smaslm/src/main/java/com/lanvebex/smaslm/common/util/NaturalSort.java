/*
 * Compares strings in natural order: runs of non-digits compare case-insensitively and runs of
 * digits compare by numeric value, so "file2" sorts before "file10". Null is treated like the
 * empty string.
 */
package com.lanvebex.smaslm.common.util;

import java.math.BigInteger;

public class NaturalSort
{
    public NaturalSort()
    {
    }

    static public int compare( String s1, String s2 )
    {
        int compare = 0;
        int iStrOneCurrent = 0;
        int iStrTwoCurrent = 0;
        final int iStrOneLength = s1 != null ? s1.length() : 0;
        final int iStrTwoLength = s2 != null ? s2.length() : 0;

        while ( iStrOneCurrent < iStrOneLength && iStrTwoCurrent < iStrTwoLength )
        {
            int iStrOneStart = iStrOneCurrent;
            int iStrTwoStart = iStrTwoCurrent;
            while ( iStrOneCurrent < iStrOneLength && ! Character.isDigit( s1.charAt( iStrOneCurrent ) ) )
                ++iStrOneCurrent;
            while ( iStrTwoCurrent < iStrTwoLength && ! Character.isDigit( s2.charAt( iStrTwoCurrent ) ) )
                ++iStrTwoCurrent;

            // When both strings start with digits, both text runs are empty and compare equal. A
            // nonzero result from compareToIgnoreCase is returned as is, not reduced to -1 or 1.
            compare = s1.substring( iStrOneStart, iStrOneCurrent ).compareToIgnoreCase( s2.substring( iStrTwoStart, iStrTwoCurrent ) );
            if ( compare != 0 )
                return compare;

            /* => compare = 0 */
            if ( iStrOneCurrent >= iStrOneLength || iStrTwoCurrent >= iStrTwoLength )
                break;

            iStrOneStart = iStrOneCurrent;
            iStrTwoStart = iStrTwoCurrent;
            while ( iStrOneCurrent < iStrOneLength && Character.isDigit( s1.charAt( iStrOneCurrent ) ) )
                ++iStrOneCurrent;
            while ( iStrTwoCurrent < iStrTwoLength && Character.isDigit( s2.charAt( iStrTwoCurrent ) ) )
                ++iStrTwoCurrent;

            try
            {
              final long longOne = iStrOneCurrent > iStrOneStart ? Long.parseLong( s1.substring( iStrOneStart, iStrOneCurrent ) ) : 0;
              final long longTwo = iStrTwoCurrent > iStrTwoStart ? Long.parseLong( s2.substring( iStrTwoStart, iStrTwoCurrent ) ) : 0;
              // Both numbers are non-negative, so the subtraction cannot overflow.
              if ( longOne != longTwo )
                  return longOne - longTwo > 0 ? 1 : -1;
            }
            catch ( final NumberFormatException e )
            {
                // Digit runs too long for a long are compared as BigInteger instead.
                BigInteger bigIntOne = BigInteger.ZERO;
                if ( iStrOneCurrent > iStrOneStart )
                    bigIntOne = new BigInteger( s1.substring( iStrOneStart, iStrOneCurrent ) );
                BigInteger bigIntTwo = BigInteger.ZERO;
                if ( iStrTwoCurrent > iStrTwoStart )
                    bigIntTwo = new BigInteger( s2.substring( iStrTwoStart, iStrTwoCurrent ) );

                compare = bigIntOne.compareTo( bigIntTwo );
                if ( compare != 0 )
                    return compare;
            }
        }

        // With all runs equal, the string with less left over sorts first: "abc" against "abc1"
        // stops after the text run and gives 0 - 1 = -1. Leading zeros compare equal numerically,
        // so "a07" and "a7" give 0.
        compare = ( iStrOneLength - iStrOneCurrent ) - ( iStrTwoLength - iStrTwoCurrent );
        
        return compare;
    }
    
}
