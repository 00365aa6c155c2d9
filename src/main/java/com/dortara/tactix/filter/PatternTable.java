/*
 * Builds, once at class load, a static map from a key made of four 0/1 flags to the list of
 * position groups those flags allow. encode turns the flags into the key: each flag is a decimal
 * digit, and the digit's place gives its position 0 to 3. Each value lists every run of
 * consecutive set positions. Single positions come first, then longer runs, each ordered by start.
 * Runs never wrap from position 3 back to 0. Callers look up encode(flags) and get null for any
 * key not built here.
 */
package com.dortara.tactix.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatternTable {
	/**
	 * The map is a raw HashMap with Integer keys. Both the autoboxed literals below and autoboxed
	 * encode results compare equal to these keys.
	 */
	public static Map patterns = new HashMap();
	static {
		
		// With no flag set, the key is 0 and the value is an empty list, not null.
		patterns.put(0, new ArrayList(0));
		//1
		List one = new ArrayList(1);
			// Key 1 is flags {0,0,0,1}: flags[3] is the units digit, so its only group is position
			// 3. Likewise key 1000 maps to position 0.
			List perms = new ArrayList(1);
			perms.add(3);
		one.add(perms);
		//10
		List ten = new ArrayList(1);
			List perms2 = new ArrayList(1);
			perms2.add(2);
		ten.add(perms2);
		//100
		List hun = new ArrayList(1);
			List perms3 = new ArrayList(1);
			perms3.add(1);
		hun.add(perms3);
		//1000
		List thou = new ArrayList(1);
			List perms4 = new ArrayList(1);
			perms4.add(0);
		thou.add(perms4);
		
		patterns.put(1, one);
		patterns.put(10, ten);
		patterns.put(100, hun);
		patterns.put(1000, thou);

		//1100
		List oneOne = new ArrayList(3);
			// Flags at 0 and 1 are adjacent, so key 1100 gets [0], [1] and the pair [0,1].
			List perms_oo = new ArrayList(1);
			perms_oo.add(0);
		oneOne.add(perms_oo);
			List perms_oo1 = new ArrayList(1);
			perms_oo1.add(1);
		oneOne.add(perms_oo1);
			List perms_oo2 = new ArrayList(2);
			perms_oo2.add(0);
			perms_oo2.add(1);
		oneOne.add(perms_oo2);
		//1010
		List oneZeroOne = new ArrayList(2);
			// Positions 0 and 2 are not adjacent, so key 1010 gets only the two singles and no
			// pair.
			List perms_ozi = new ArrayList(1);
			perms_ozi.add(0);
		oneZeroOne.add(perms_ozi);
			List perms_ozil= new ArrayList(1);
			perms_ozil.add(2);
		oneZeroOne.add(perms_ozil);
		
		
		//1001
		List oneZeroZeroOne = new ArrayList(2);
			// Key 1001 sets positions 0 and 3. Runs do not wrap around, so there is no [3,0] pair.
			List perms_ozozoi = new ArrayList(1);
			perms_ozozoi.add(0);
		oneZeroZeroOne.add(perms_ozozoi);
			List perms_ozozozi= new ArrayList(1);
			perms_ozozozi.add(3);
		oneZeroZeroOne.add(perms_ozozozi);
	
		//110
		List oneTen = new ArrayList(3);
			List perms_110 = new ArrayList(1);
			perms_110.add(1);
		oneTen.add(perms_110);
			List perms_110l= new ArrayList(1);
			perms_110l.add(2);
		oneTen.add(perms_110l);
			List perms_zio= new ArrayList(2);
			perms_zio.add(1);
			perms_zio.add(2);
		oneTen.add(perms_zio);
		//101
		List oneZeroz = new ArrayList(2);
			List perms_010 = new ArrayList(1);
			perms_010.add(1);
		oneZeroz.add(perms_010);
			List perms_010l= new ArrayList(1);
			perms_010l.add(3);
		oneZeroz.add(perms_010l);
		
		//11
		List oneOne2 = new ArrayList(3);
			List perms_001 = new ArrayList(1);
			perms_001.add(2);
		oneOne2.add(perms_001);
			List perms_001l= new ArrayList(1);
			perms_001l.add(3);
		oneOne2.add(perms_001l);
			List perms_ziio= new ArrayList(2);
			perms_ziio.add(2);
			perms_ziio.add(3);
		oneOne2.add(perms_ziio);
		
		
		patterns.put(1100, oneOne);
		patterns.put(1010, oneZeroOne);
		patterns.put(1001, oneZeroZeroOne);
		patterns.put(110, oneTen);
		patterns.put(101, oneZeroz);
		patterns.put(11, oneOne2);
		//111
		List threeOnes = new ArrayList(6);
			// Key 111 is flags {0,1,1,1}, with set positions 1 to 3. It gets three singles, the
			// pairs [1,2] and [2,3], and the triple [1,2,3], six groups in all.
			List perms_11i = new ArrayList(1);
			perms_11i.add(1);
		threeOnes.add(perms_11i);
			List perms_111= new ArrayList(1);
			perms_111.add(2);
		threeOnes.add(perms_111);
			List perms_1111= new ArrayList(1);
			perms_1111.add(3);
		threeOnes.add(perms_1111);
			List perms_11 = new ArrayList(2);
			perms_11.add(1);
			perms_11.add(2);
		threeOnes.add(perms_11);
			List perms_112 = new ArrayList(2);
			perms_112.add(2);
			perms_112.add(3);
		threeOnes.add(perms_112);
			List perms_1112= new ArrayList(3);
			perms_1112.add(1);
			perms_1112.add(2);
			perms_1112.add(3);
		threeOnes.add(perms_1112);

		
		patterns.put(111, threeOnes);
		
		
		
		//1011
		List threeOnesZero = new ArrayList(4);
			// Key 1011 sets positions 0, 2 and 3. Only 2 and 3 touch, so the groups are [0], [2],
			// [3] and [2,3].
			List perms0 = new ArrayList(1);
			perms0.add(0);
		threeOnesZero.add(perms0);
			List perms1 = new ArrayList(1);
			perms1.add(2);
		threeOnesZero.add(perms1);
		
			List perms2b = new ArrayList(1);
			perms2b.add(3);
		threeOnesZero.add(perms2b);

			List perms02 = new ArrayList(2);
			perms02.add(2);
			perms02.add(3);
		
		threeOnesZero.add(perms02);
		
		
		//1101
		List threeOnesZeroZero = new ArrayList(4);
			// Key 1101 sets positions 0, 1 and 3. The only run longer than one is [0,1].
			List perms0z = new ArrayList(1);
			perms0z.add(0);
		threeOnesZeroZero.add(perms0z);
			List perms0z1 = new ArrayList(1);
			perms0z1.add(1);
		threeOnesZeroZero.add(perms0z1);
			List perms0z2 = new ArrayList(1);
			perms0z2.add(3);
		threeOnesZeroZero.add(perms0z2);

		
			List perms0z3 = new ArrayList(2);
			perms0z3.add(0);
			perms0z3.add(1);
		
		threeOnesZeroZero.add(perms0z3);

		
		patterns.put(1011, threeOnesZero);
		patterns.put(1101,threeOnesZeroZero);
		
		//1110
		List threeOnesSolo = new ArrayList(6);
			// Key 1110 mirrors key 111 one place lower: three singles, two pairs and the triple
			// [0,1,2].
			List perms00 = new ArrayList(1);
			perms00.add(0);
		threeOnesSolo.add(perms00);
			List perms01 = new ArrayList(1);
			perms01.add(1);
		threeOnesSolo.add(perms01);
			List perms02z = new ArrayList(1);
			perms02z.add(2);
		threeOnesSolo.add(perms02z);
		
			List perms03 = new ArrayList(2);
			perms03.add(0);
			perms03.add(1);
		threeOnesSolo.add(perms03);
			List perms04 = new ArrayList(2);
			perms04.add(1);
			perms04.add(2);
		threeOnesSolo.add(perms04);
			List perms05 = new ArrayList(3);
			perms05.add(0);
			perms05.add(1);
			perms05.add(2);
		threeOnesSolo.add(perms05);
		
		patterns.put(1110, threeOnesSolo);
		
		//1111
		List fourOnes = new ArrayList(6);
			// Key 1111 holds all ten runs: four singles, three pairs, two triples and the full
			// [0,1,2,3].
			List perms10 = new ArrayList(1);
			perms10.add(0);
		fourOnes.add(perms10);
			List perms11 = new ArrayList(1);
			perms11.add(1);
		fourOnes.add(perms11);
			List perms12 = new ArrayList(1);
			perms12.add(2);
		fourOnes.add(perms12);
		
			List perms13 = new ArrayList(1);
			perms13.add(3);
		fourOnes.add(perms13);
			List perms14 = new ArrayList(2);
			perms14.add(0);
			perms14.add(1);
		fourOnes.add(perms14);
		
			List perms15 = new ArrayList(2);
			perms15.add(1);
			perms15.add(2);
		fourOnes.add(perms15);
			
			List perms16 = new ArrayList(2);
			perms16.add(2);
			perms16.add(3);
		fourOnes.add(perms16);
			List perms17 = new ArrayList(3);
			perms17.add(0);
			perms17.add(1);
			perms17.add(2);
		fourOnes.add(perms17);

		
			List perms18 = new ArrayList(3);
			perms18.add(1);
			perms18.add(2);
			perms18.add(3);
		fourOnes.add(perms18);
		

			List perms19 = new ArrayList(4);
			perms19.add(0);
			perms19.add(1);
			perms19.add(2);
			perms19.add(3);
		fourOnes.add(perms19);
		
		patterns.put(1111, fourOnes);
		
		
	}
	
	public static int encode(int flags[]){
		// flags needs at least four elements. For example, {1,0,1,1} gives 1000+0+10+1 = 1011, and
		// {0,0,1,1} gives 11 because leading zeros vanish. A flag other than 0 or 1 yields a key
		// that patterns lacks.
		return flags[0] * 1000 + flags[1] * 100 + flags[2] * 10 + flags[3];
	}
}
