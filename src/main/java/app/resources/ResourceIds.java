/*
 * Holds a flat table of public static int fields and public static int arrays, with no methods, so
 * other code reads every value directly as ResourceIds.name. The scalar fields are small
 * non-negative ints, 0 to 73. Fields that share a suffix (a bare letter, or a letter plus one
 * digit) mostly rise by one per letter, with some gaps, restarts and repeated values. Every
 * non-empty array is strictly ascending, and several arrays share runs of the same entries.
 * Nothing is final: class initialization sets each value once, and any later assignment replaces
 * it for every reader.
 */
package app.resources;

/**
 * Declared abstract, so it cannot be created with new, although a subclass could still be
 * declared; every member is static and is reached through the class name. Because no field is
 * final, none is a compile-time constant. Reads go to the live field rather than being copied into
 * the calling class, and none of these ints can serve as a switch case label, which needs a
 * constant expression.
 */
public abstract class ResourceIds {

    /**
     * The fields ending in 0 form several runs rather than one. valuel0 to valuez0 go 0 to 14 and
     * lead straight into valueA0 to valueG0 at 15 to 21. valueH0 then jumps to 23, skipping 22. A
     * separate run starts at valueM0 = 0, so the same value shows up under more than one name.
     */
    public static int valueA0 = 15;
    /**
     * valueA1 to valueC1 (39 to 41) follow valuez1 = 37 but skip 38. The fields ending in 1
     * therefore have a one-value hole there, and a lookup that expects 38 under some name finds
     * nothing.
     */
    public static int valueA1 = 39;
    public static int valueA3 = 5;
    public static int valueA4 = 1;
    /**
     * valueA7 = 5 continues valuev7 to valuez7 (0 to 4), and the run carries on unbroken to
     * valueZ7 = 30. valuea7 then starts again lower at 23, so values 23 to 30 appear twice in this
     * suffix.
     */
    public static int valueA7 = 5;
    /**
     * valueA8 to valueE8 (57 to 61) follow valuez8 = 56. valueF8 jumps to 64, so 62 and 63 are not
     * used by any field ending in 8.
     */
    public static int valueA8 = 57;
    public static int valueB0 = 16;
    public static int valueB1 = 40;
    /**
     * valueB2 = 0 and valueC2 = 1 form a short run of their own; valueE2 restarts at 0 and climbs
     * by one per letter to valueQ2 = 12.
     */
    public static int valueB2 = 0;
    public static int valueB3 = 6;
    public static int valueB4 = 2;
    public static int valueB7 = 6;
    public static int valueB8 = 58;
    public static int valueC0 = 17;
    public static int valueC1 = 41;
    public static int valueC2 = 1;
    public static int valueC4 = 3;
    public static int valueC7 = 7;
    public static int valueC8 = 59;
    public static int valueD0 = 18;
    /**
     * valueD3 through valueT3 climb by one from 0 to 16. valueU3 jumps to 19, leaving 17 and 18
     * unused in this run, which then goes on to valueW3 = 21.
     */
    public static int valueD3 = 0;
    public static int valueD4 = 4;
    /**
     * valueD6 through valueZ6 rise by one per letter with no gap, from 0 to 22, the longest
     * unbroken run among the scalar fields.
     */
    public static int valueD6 = 0;
    public static int valueD7 = 8;
    public static int valueD8 = 60;
    public static int valueE0 = 19;
    public static int valueE2 = 0;
    public static int valueE3 = 1;
    public static int valueE4 = 6;
    public static int valueE6 = 1;
    public static int valueE7 = 9;
    public static int valueE8 = 61;
    public static int valueF0 = 20;
    public static int valueF2 = 1;
    public static int valueF3 = 2;
    public static int valueF4 = 7;
    /**
     * valueF5, valueJ5 and valueM5 are each 0 on their own. The run that starts at valueQ5 = 0
     * climbs to valueZ5 = 9, so several names ending in 5 share value 0.
     */
    public static int valueF5 = 0;
    public static int valueF6 = 2;
    public static int valueF7 = 10;
    /**
     * Worked gap: valueE8 = 61 and valueF8 = 64. From valueF8 on, each letter again adds one, up
     * to valueO8 = 73, the largest scalar value in the class.
     */
    public static int valueF8 = 64;
    /**
     * The bare capital letters valueG through valueZ run 0 to 19 with no gap or repeat. valueG =
     * 0, so valueK is 4, valueP is 9 and valueZ is 19.
     */
    public static int valueG = 0;
    public static int valueG0 = 21;
    /**
     * valueG1 = 0 and valueH1 = 1 form one short run. valueJ1 restarts at 0, and valueN1 restarts
     * at 0 again before climbing to valueZ1.
     */
    public static int valueG1 = 0;
    public static int valueG2 = 2;
    public static int valueG3 = 3;
    public static int valueG4 = 8;
    public static int valueG6 = 3;
    public static int valueG7 = 11;
    public static int valueG8 = 65;
    public static int valueH = 1;
    /**
     * valueH0 = 23 breaks the step of one that runs from valueA0 = 15 to valueG0 = 21; no field
     * ending in 0 holds 22.
     */
    public static int valueH0 = 23;
    public static int valueH1 = 1;
    public static int valueH2 = 3;
    public static int valueH3 = 4;
    public static int valueH4 = 9;
    public static int valueH6 = 4;
    public static int valueH7 = 12;
    public static int valueH8 = 66;
    public static int valueI = 2;
    public static int valueI2 = 4;
    public static int valueI3 = 5;
    public static int valueI4 = 10;
    public static int valueI6 = 5;
    public static int valueI7 = 13;
    public static int valueI8 = 67;
    public static int valueJ = 3;
    public static int valueJ1 = 0;
    public static int valueJ2 = 5;
    public static int valueJ3 = 6;
    public static int valueJ5 = 0;
    public static int valueJ6 = 6;
    public static int valueJ7 = 14;
    public static int valueJ8 = 68;
    public static int valueK = 4;
    public static int valueK1 = 1;
    public static int valueK2 = 6;
    public static int valueK3 = 7;
    public static int valueK6 = 7;
    public static int valueK7 = 15;
    public static int valueK8 = 69;
    public static int valueL = 5;
    public static int valueL1 = 2;
    public static int valueL2 = 7;
    public static int valueL3 = 8;
    /**
     * valueL4 to valueP4 run 0 to 4. valueR4 and valueS4 restart at 0 and 1, and valueU4 and
     * valueV4 restart once more, so the value alone does not name a single field.
     */
    public static int valueL4 = 0;
    public static int valueL6 = 8;
    public static int valueL7 = 16;
    public static int valueL8 = 70;
    public static int valueM = 6;
    /**
     * valueM0 and valueP0 are both 0. From valueQ0 = 1 the run skips 2 to valueR0 = 3, then climbs
     * to valueZ0 = 11. Several of these equal the lowercase run, for example valueR0 and valueo0
     * are both 3.
     */
    public static int valueM0 = 0;
    public static int valueM2 = 8;
    public static int valueM3 = 9;
    public static int valueM4 = 1;
    public static int valueM5 = 0;
    public static int valueM6 = 9;
    public static int valueM7 = 17;
    public static int valueM8 = 71;
    public static int valueN = 7;
    public static int valueN1 = 0;
    public static int valueN2 = 9;
    public static int valueN3 = 10;
    public static int valueN4 = 2;
    public static int valueN6 = 10;
    public static int valueN7 = 18;
    public static int valueN8 = 72;
    public static int valueO = 8;
    public static int valueO1 = 1;
    public static int valueO2 = 10;
    public static int valueO3 = 11;
    public static int valueO4 = 3;
    public static int valueO6 = 11;
    public static int valueO7 = 19;
    public static int valueO8 = 73;
    public static int valueP = 9;
    public static int valueP0 = 0;
    public static int valueP1 = 2;
    public static int valueP2 = 11;
    public static int valueP3 = 12;
    public static int valueP4 = 4;
    public static int valueP6 = 12;
    public static int valueP7 = 20;
    public static int valueQ = 10;
    public static int valueQ0 = 1;
    public static int valueQ1 = 3;
    public static int valueQ2 = 12;
    public static int valueQ3 = 13;
    public static int valueQ5 = 0;
    public static int valueQ6 = 13;
    public static int valueQ7 = 21;
    /**
     * valueQ8 to valueS8 (0 to 2) form a run of their own. They are separate from the lowercase
     * run valuea8 to valuez8, which spans 31 to 56.
     */
    public static int valueQ8 = 0;
    public static int valueR = 11;
    public static int valueR0 = 3;
    public static int valueR1 = 4;
    /**
     * valueR2 = 15 skips 13 and 14 after valueQ2 = 12. The same value 15 also appears as valuec2,
     * so two names in this suffix share it.
     */
    public static int valueR2 = 15;
    public static int valueR3 = 14;
    /**
     * valueR4 = 0 restarts the suffix-4 count after valueP4 = 4. valueS4 = 1 follows, and the run
     * stops there.
     */
    public static int valueR4 = 0;
    public static int valueR5 = 1;
    public static int valueR6 = 14;
    public static int valueR7 = 22;
    public static int valueR8 = 1;
    public static int valueS = 12;
    public static int valueS0 = 4;
    public static int valueS1 = 5;
    public static int valueS2 = 16;
    public static int valueS3 = 15;
    public static int valueS4 = 1;
    public static int valueS5 = 2;
    public static int valueS6 = 15;
    public static int valueS7 = 23;
    public static int valueS8 = 2;
    public static int valueT = 13;
    public static int valueT0 = 5;
    public static int valueT1 = 6;
    public static int valueT3 = 16;
    public static int valueT5 = 3;
    public static int valueT6 = 16;
    public static int valueT7 = 24;
    public static int valueU = 14;
    public static int valueU0 = 6;
    public static int valueU1 = 7;
    public static int valueU2 = 0;
    /**
     * valueU3 = 19 follows valueT3 = 16. valueV3 = 20 and valueW3 = 21 keep the step of one after
     * the jump.
     */
    public static int valueU3 = 19;
    public static int valueU4 = 0;
    public static int valueU5 = 4;
    public static int valueU6 = 17;
    public static int valueU7 = 25;
    public static int valueV = 15;
    public static int valueV0 = 7;
    public static int valueV1 = 8;
    public static int valueV3 = 20;
    public static int valueV4 = 1;
    public static int valueV5 = 5;
    public static int valueV6 = 18;
    public static int valueV7 = 26;
    public static int valueW = 16;
    public static int valueW0 = 8;
    public static int valueW1 = 9;
    public static int valueW3 = 21;
    public static int valueW5 = 6;
    public static int valueW6 = 19;
    public static int valueW7 = 27;
    public static int valueX = 17;
    public static int valueX0 = 9;
    public static int valueX1 = 10;
    public static int valueX5 = 7;
    public static int valueX6 = 20;
    public static int valueX7 = 28;
    public static int valueY = 18;
    public static int valueY0 = 10;
    public static int valueY1 = 11;
    public static int valueY3 = 0;
    public static int valueY4 = 0;
    public static int valueY5 = 8;
    public static int valueY6 = 21;
    public static int valueY7 = 29;
    public static int valueZ = 19;
    public static int valueZ0 = 11;
    /**
     * valueZ1 = 12 and valuea1 = 12 are equal. Where the capital run ends and the lowercase run
     * begins, the count does not advance.
     */
    public static int valueZ1 = 12;
    /**
     * valueZ2 and valueZ3 start short runs at 0 and 1 that carry into the lowercase fields:
     * valuea3 = 1 and valueb3 = 2 continue them, so valueZ3 and valuea3 share 1.
     */
    public static int valueZ2 = 0;
    public static int valueZ3 = 1;
    public static int valueZ4 = 1;
    public static int valueZ5 = 9;
    public static int valueZ6 = 22;
    public static int valueZ7 = 30;
    /**
     * valuea0 through valueg0 run 20 to 26. They overlap the capital run, so valuea0 equals
     * valueF0 (20) and valueb0 equals valueG0 (21).
     */
    public static int valuea0 = 20;
    public static int valuea1 = 12;
    public static int valuea2 = 13;
    public static int valuea3 = 1;
    public static int valuea4 = 2;
    /**
     * valuea5 = 2 does not continue valueZ5 = 9. It stands apart, alongside the later lowercase
     * runs valuec5 to valuee5 (0 to 2) and valueh5 to valuel5 (0 to 4).
     */
    public static int valuea5 = 2;
    /**
     * valuea7 to valued7 run 23 to 26. There is no valuee7, and valuef7 restarts at 0, so this
     * short run is on its own.
     */
    public static int valuea7 = 23;
    /**
     * valuea8 through valuez8 rise by one per letter from 31 to 56 with no gap. For example,
     * valuem8 = 43 is twelve letters after valuea8.
     */
    public static int valuea8 = 31;
    public static int valueb0 = 21;
    public static int valueb1 = 13;
    public static int valueb2 = 14;
    public static int valueb3 = 2;
    public static int valueb4 = 3;
    public static int valueb7 = 24;
    public static int valueb8 = 32;
    public static int valuec0 = 22;
    public static int valuec1 = 14;
    public static int valuec2 = 15;
    public static int valuec5 = 0;
    /**
     * valuec6 through valueg6 run 2 to 6, then valuek6 restarts at 0 and runs to valuet6 = 9.
     * Values 2 to 6 therefore appear under two lowercase names each.
     */
    public static int valuec6 = 2;
    public static int valuec7 = 25;
    public static int valuec8 = 33;
    public static int valued0 = 23;
    public static int valued1 = 15;
    public static int valued2 = 16;
    public static int valued4 = 1;
    public static int valued5 = 1;
    public static int valued6 = 3;
    public static int valued7 = 26;
    public static int valued8 = 34;
    public static int valuee0 = 24;
    public static int valuee1 = 16;
    public static int valuee2 = 17;
    public static int valuee4 = 2;
    public static int valuee5 = 2;
    public static int valuee6 = 4;
    public static int valuee8 = 35;
    public static int valuef0 = 25;
    public static int valuef1 = 17;
    public static int valuef2 = 18;
    public static int valuef4 = 3;
    public static int valuef6 = 5;
    /**
     * valuef7 to valuep7 run 0 to 10. Then valueq7 = 12 and valuer7 = 14 each skip one value, so
     * 11 and 13 have no lowercase field ending in 7.
     */
    public static int valuef7 = 0;
    public static int valuef8 = 36;
    public static int valueg0 = 26;
    public static int valueg1 = 18;
    public static int valueg2 = 19;
    public static int valueg4 = 4;
    public static int valueg6 = 6;
    public static int valueg7 = 1;
    public static int valueg8 = 37;
    public static int valueh1 = 19;
    public static int valueh2 = 20;
    public static int valueh4 = 5;
    /**
     * valueh5 through valuel5 run 0 to 4 by one per letter, restarting the count after valuee5 =
     * 2.
     */
    public static int valueh5 = 0;
    public static int valueh7 = 2;
    public static int valueh8 = 38;
    public static int valuei1 = 20;
    public static int valuei2 = 21;
    /**
     * valuei4 = 7 follows valueh4 = 5, leaving 6 unused in the run that started at valued4 = 1 and
     * goes on to valuel4 = 10.
     */
    public static int valuei4 = 7;
    public static int valuei5 = 1;
    public static int valuei7 = 3;
    public static int valuei8 = 39;
    public static int valuej1 = 21;
    public static int valuej2 = 22;
    public static int valuej4 = 8;
    public static int valuej5 = 2;
    public static int valuej7 = 4;
    public static int valuej8 = 40;
    public static int valuek1 = 22;
    public static int valuek2 = 23;
    public static int valuek4 = 9;
    public static int valuek5 = 3;
    /**
     * valuek6 through valuet6 run 0 to 9. Where this run overlaps valuec6 to valueg6, equal values
     * have different names, for example valuem6 and valuec6 are both 2.
     */
    public static int valuek6 = 0;
    public static int valuek7 = 5;
    public static int valuek8 = 41;
    /**
     * The bare lowercase letters valuel through valuet run 0 to 8, just as the bare capitals run
     * from valueG.
     */
    public static int valuel = 0;
    public static int valuel0 = 0;
    public static int valuel1 = 23;
    public static int valuel4 = 10;
    public static int valuel5 = 4;
    public static int valuel6 = 1;
    public static int valuel7 = 6;
    public static int valuel8 = 42;
    public static int valuem = 1;
    public static int valuem0 = 1;
    public static int valuem1 = 24;
    /**
     * valuem2 = 0 and valuen2 = 1 form a two-field run that starts again after valuek2 = 23.
     */
    public static int valuem2 = 0;
    public static int valuem6 = 2;
    public static int valuem7 = 7;
    public static int valuem8 = 43;
    public static int valuen = 2;
    public static int valuen0 = 2;
    public static int valuen1 = 25;
    public static int valuen2 = 1;
    /**
     * valuen4 through valuew4 run 0 to 9. valuez4 = 0 starts another run that carries into
     * valueA4.
     */
    public static int valuen4 = 0;
    public static int valuen6 = 3;
    public static int valuen7 = 8;
    public static int valuen8 = 44;
    public static int valueo = 3;
    public static int valueo0 = 3;
    public static int valueo1 = 26;
    public static int valueo4 = 1;
    public static int valueo6 = 4;
    public static int valueo7 = 9;
    public static int valueo8 = 45;
    public static int valuep = 4;
    public static int valuep0 = 4;
    public static int valuep1 = 27;
    public static int valuep4 = 2;
    public static int valuep6 = 5;
    public static int valuep7 = 10;
    public static int valuep8 = 46;
    public static int valueq = 5;
    public static int valueq0 = 5;
    public static int valueq1 = 28;
    public static int valueq4 = 3;
    public static int valueq6 = 6;
    /**
     * valueq7 = 12 follows valuep7 = 10 and valuer7 = 14 follows it, so each of these two steps
     * skips a value.
     */
    public static int valueq7 = 12;
    public static int valueq8 = 47;
    public static int valuer = 6;
    public static int valuer0 = 6;
    public static int valuer1 = 29;
    public static int valuer4 = 4;
    public static int valuer6 = 7;
    public static int valuer7 = 14;
    public static int valuer8 = 48;
    public static int values = 7;
    public static int values0 = 7;
    public static int values1 = 30;
    public static int values4 = 5;
    public static int values6 = 8;
    public static int values8 = 49;
    public static int valuet = 8;
    public static int valuet0 = 8;
    public static int valuet1 = 31;
    public static int valuet4 = 6;
    public static int valuet6 = 9;
    /**
     * valuet7 = 0 stands alone. valuev7 starts a separate run at 0 that leads into valueA7.
     */
    public static int valuet7 = 0;
    public static int valuet8 = 50;
    public static int valueu0 = 9;
    public static int valueu1 = 32;
    public static int valueu4 = 7;
    public static int valueu8 = 51;
    public static int valuev0 = 10;
    public static int valuev1 = 33;
    /**
     * valuev3 through valuez3 run 0 to 4, and valueA3 = 5 continues the same run before valueD3
     * restarts at 0.
     */
    public static int valuev3 = 0;
    public static int valuev4 = 8;
    /**
     * valuev7 to valuez7 hold 0 to 4 and lead into valueA7 = 5, forming one unbroken run from
     * valuev7 to valueZ7 (0 to 30).
     */
    public static int valuev7 = 0;
    public static int valuev8 = 52;
    /**
     * The bare letters valuew, valuex and valuey hold 0 to 2, a third bare-letter run besides
     * valueG to valueZ and valuel to valuet.
     */
    public static int valuew = 0;
    public static int valuew0 = 11;
    public static int valuew1 = 34;
    public static int valuew3 = 1;
    public static int valuew4 = 9;
    public static int valuew7 = 1;
    public static int valuew8 = 53;
    public static int valuex = 1;
    public static int valuex0 = 12;
    public static int valuex1 = 35;
    public static int valuex3 = 2;
    public static int valuex7 = 2;
    public static int valuex8 = 54;
    public static int valuey = 2;
    public static int valuey0 = 13;
    public static int valuey1 = 36;
    public static int valuey3 = 3;
    public static int valuey7 = 3;
    public static int valuey8 = 55;
    public static int valuez0 = 14;
    public static int valuez1 = 37;
    public static int valuez3 = 4;
    /**
     * valuez4 = 0 leads into valueA4 = 1 through valueD4 = 4. valueE4 = 6 skips 5, then the run
     * goes on to valueI4 = 10.
     */
    public static int valuez4 = 0;
    public static int valuez7 = 4;
    public static int valuez8 = 56;

    /**
     * Every int array here is public and not final, so element writes and reassignment of the
     * reference are seen by all readers. Each array is built once during class initialization.
     * styleablea has 29 entries, so valid indices are 0 to 28, and its values rise strictly from
     * 2130968660 to 2130969879. Entries across the arrays fall in two bands: 16842752 to 16844359,
     * and 2130968579 to 2130969958.
     */
    public static int[] styleablea = { 2130968660, 2130968667, 2130968668, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968965, 2130968996, 2130968997, 2130969034, 2130969166, 2130969174, 2130969180, 2130969181, 2130969186, 2130969206, 2130969232, 2130969359, 2130969493, 2130969554, 2130969574, 2130969575, 2130969716, 2130969720, 2130969865, 2130969879 };
    /**
     * styleableb and styleablec each hold a single entry, so index 0 is the only valid position;
     * reading index 1 throws ArrayIndexOutOfBoundsException.
     */
    public static int[] styleableb = { 16842931 };
    public static int[] styleablec = { 16843071 };
    /**
     * styleabled is empty, so its length is 0 and any element read throws
     * ArrayIndexOutOfBoundsException; a loop over it runs zero times.
     */
    public static int[] styleabled = new int[0];
    /**
     * Five of styleablee's six entries (2130968660, 2130968667, 2130969166, 2130969720,
     * 2130969879) also occur in styleablea. Only 2130968831 is unique to it.
     */
    public static int[] styleablee = { 2130968660, 2130968667, 2130968831, 2130969166, 2130969720, 2130969879 };
    public static int[] styleablef = { 2130969067, 2130969213 };
    public static int[] styleableg = { 16842994, 2130968735, 2130968738, 2130969348, 2130969349, 2130969488, 2130969648, 2130969656 };
    /**
     * styleableh holds the same six values in the same order as styleablew6. They are still two
     * separate array objects, so a write to one leaves the other unchanged.
     */
    public static int[] styleableh = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    public static int[] styleablei = { 16842960, 16843161 };
    public static int[] styleablej = { 16843161, 16843849, 16843850, 16843851 };
    /**
     * When an array holds entries from both bands, as styleablek does, ascending order puts every
     * lower-band entry first: here 16842964, 16843919 and 16844096 take indices 0 to 2 and the
     * larger values follow.
     */
    public static int[] styleablek = { 16842964, 16843919, 16844096, 2130969034, 2130969068, 2130969337, 2130969338, 2130969339, 2130969704 };
    public static int[] styleableu = { 2130969695, 2130969696, 2130969700, 2130969701 };
    public static int[] styleablev = { 2130969333, 2130969334, 2130969335 };
    /**
     * styleablez, like styleabled, has zero length; code indexing it must check length first or it
     * throws.
     */
    public static int[] styleablez = new int[0];
    public static int[] styleableA = { 16843033, 2130969683, 2130969862, 2130969863 };
    public static int[] styleableB = { 16843074, 2130969856, 2130969857, 2130969858 };
    public static int[] styleableC = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    public static int[] styleableD = { 16842804, 2130968653, 2130968654, 2130968655, 2130968656, 2130968657, 2130969009, 2130969010, 2130969011, 2130969012, 2130969014, 2130969015, 2130969016, 2130969017, 2130969038, 2130969104, 2130969141, 2130969150, 2130969261, 2130969341, 2130969771, 2130969826 };
    /**
     * styleableE holds the smallest upper-band entry of any array, 2130968579, at index 2 after
     * its two lower-band values. The rest climb strictly to 2130969951.
     */
    public static int[] styleableE = { 16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968617, 2130968621, 2130968622, 2130968623, 2130968624, 2130968650, 2130968708, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968740, 2130968741, 2130968769, 2130968780, 2130968844, 2130968845, 2130968846, 2130968848, 2130968849, 2130968850, 2130968851, 2130968876, 2130968878, 2130968900, 2130968931, 2130968987, 2130968992, 2130968993, 2130968999, 2130969004, 2130969022, 2130969023, 2130969027, 2130969028, 2130969030, 2130969180, 2130969200, 2130969344, 2130969345, 2130969346, 2130969347, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969524, 2130969525, 2130969526, 2130969553, 2130969555, 2130969582, 2130969584, 2130969585, 2130969586, 2130969613, 2130969618, 2130969620, 2130969621, 2130969667, 2130969668, 2130969732, 2130969794, 2130969796, 2130969797, 2130969798, 2130969800, 2130969801, 2130969802, 2130969803, 2130969814, 2130969815, 2130969882, 2130969883, 2130969885, 2130969886, 2130969927, 2130969942, 2130969943, 2130969944, 2130969945, 2130969946, 2130969947, 2130969948, 2130969949, 2130969950, 2130969951 };
    public static int[] styleableF = { 2130968648, 2130968661, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130969182, 2130969183, 2130969260, 2130969417, 2130969421, 2130969501, 2130969503, 2130969925, 2130969926 };
    public static int[] styleableh0 = { 16843065, 2130969171, 2130969207, 2130969212, 2130969432, 2130969639, 2130969641, 2130969894, 2130969897, 2130969904 };
    public static int[] styleablei0 = { 2130968619, 2130968669, 2130969034, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969175, 2130969426, 2130969492, 2130969516, 2130969518, 2130969519, 2130969596 };
    public static int[] styleablej0 = { 16843072, 2130968906, 2130969226, 2130969625, 2130969633 };
    public static int[] styleablek0 = { 16843039, 16843040, 16843840, 2130968669, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968700, 2130968701, 2130968702, 2130968703, 2130969158, 2130969364, 2130969365, 2130969366, 2130969516, 2130969518, 2130969519, 2130969523, 2130969625, 2130969633, 2130969638 };
    public static int[] styleableI0 = { 2130968628 };
    public static int[] styleableJ0 = { 2130969581, 2130969636 };
    public static int[] styleableK0 = { 16843071, 16843072, 2130968744, 2130968745, 2130968746, 2130968748, 2130968749, 2130968750, 2130968922, 2130968923, 2130968925, 2130968926, 2130968928 };
    public static int[] styleableL0 = { 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762 };
    public static int[] styleableN0 = { 16843016, 2130968766, 2130968767, 2130968768 };
    public static int[] styleableO0 = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968772, 2130968773, 2130968777, 2130968778, 2130968781, 2130968782, 2130968783, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968796, 2130968797, 2130968798, 2130968800, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130969052, 2130969172, 2130969187, 2130969192, 2130969599, 2130969625, 2130969633, 2130969644, 2130969816, 2130969831 };
    public static int[] styleableD1 = { 2130968771, 2130968792, 2130968793, 2130968794, 2130969622, 2130969657, 2130969659 };
    public static int[] styleableE1 = { 2130969208, 2130969210, 2130969211 };
    public static int[] styleableF1 = { 2130968820, 2130968823 };
    public static int[] styleableI1 = { 2130968821, 2130969395, 2130969623 };
    public static int[] styleableM1 = { 2130968835, 2130968836, 2130968837, 2130968929, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969085, 2130969152, 2130969420, 2130969607, 2130969609, 2130969705, 2130969865, 2130969867, 2130969868, 2130969875, 2130969878, 2130969881 };
    public static int[] styleablel2 = { 2130969271, 2130969272 };
    public static int[] styleableo2 = { 16843173, 16843551, 16844359, 2130968629, 2130969256 };
    public static int[] styleablep2 = { 16843015, 2130968732, 2130968742, 2130968743 };
    /**
     * styleableq2, styleabler2, styleablet2 and styleablen3 share a long run of consecutive values
     * from 2130969273 upward, with a few values left out of some arrays, so an edit to one of
     * these runs is not mirrored in the others.
     */
    public static int[] styleableq2 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634, 2130968637, 2130968689, 2130968690, 2130968691, 2130968764, 2130968911, 2130968912, 2130969008, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969161, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969331, 2130969336, 2130969482, 2130969483, 2130969532, 2130969540, 2130969546, 2130969576, 2130969577, 2130969578, 2130969907, 2130969909, 2130969911, 2130969932 };
    public static int[] styleabler2 = { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968689, 2130968690, 2130968691, 2130968764, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968908, 2130968911, 2130968912, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969161, 2130969265, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969331, 2130969332, 2130969336 };
    public static int[] styleables2 = { 2130968914, 2130969545 };
    /**
     * styleablet2 has values that styleableq2 lacks, such as 16843189 and 16843190, and lacks some
     * that styleableq2 has, such as 2130969291 and 2130969314; neither array contains the other.
     */
    public static int[] styleablet2 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634, 2130968637, 2130968689, 2130968690, 2130968691, 2130968764, 2130968907, 2130968911, 2130968912, 2130968985, 2130969008, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969161, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969315, 2130969316, 2130969317, 2130969318, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969331, 2130969336, 2130969482, 2130969483, 2130969532, 2130969540, 2130969546, 2130969578, 2130969909, 2130969911 };
    public static int[] styleableu2 = { 2130969255, 2130969703 };
    public static int[] styleablev2 = { 16842931, 2130969268, 2130969269, 2130969270, 2130969319, 2130969329, 2130969330 };
    public static int[] styleablew2 = { 2130968647, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968966, 2130968967, 2130968968, 2130969428 };
    public static int[] styleablex2 = { 2130968644, 2130968645, 2130968688, 2130968843, 2130969013, 2130969157, 2130969666, 2130969837 };
    /**
     * styleabley2's single entry 2130969034 also appears in larger arrays, including styleablea,
     * styleablek and styleableD2.
     */
    public static int[] styleabley2 = { 2130969034 };
    public static int[] styleablez2 = { 2130968834, 2130969034, 2130969078, 2130969079, 2130969172, 2130969644, 2130969649 };
    public static int[] styleableA2 = { 2130968692, 2130968693 };
    public static int[] styleableD2 = { 16842766, 2130968669, 2130968670, 2130968707, 2130969034, 2130969052, 2130969093, 2130969094, 2130969172, 2130969185, 2130969419, 2130969572, 2130969599, 2130969625, 2130969633, 2130969644, 2130969920 };
    /**
     * styleableT2 = {2130968692} equals the first entry of styleableA2, which adds 2130968693 at
     * index 1.
     */
    public static int[] styleableT2 = { 2130968692 };
    public static int[] styleableV2 = { 2130969243, 2130969342 };
    public static int[] styleableW2 = { 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148 };
    public static int[] styleableX2 = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969140, 2130969149, 2130969150, 2130969151, 2130969916 };
    public static int[] styleableY2 = { 16843017, 16843264, 2130969154 };
    /**
     * styleablec3 and styleabled3 share their first and last values; styleabled3 is styleablec3
     * without its middle entry 16842960.
     */
    public static int[] styleablec3 = { 16842755, 16842960, 16842961 };
    public static int[] styleabled3 = { 16842755, 16842961 };
    public static int[] styleablee3 = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    public static int[] styleablef3 = { 16843173, 16844052 };
    public static int[] styleableg3 = { 2130968632, 2130968704, 2130968726, 2130968930, 2130968954, 2130969201, 2130969202, 2130969203, 2130969204, 2130969514, 2130969601, 2130969602, 2130969604, 2130969934 };
    public static int[] styleableh3 = { 2130969364, 2130969365, 2130969366, 2130969516, 2130969518, 2130969519, 2130969521, 2130969523 };
    public static int[] styleablei3 = { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968958, 2130969156, 2130969482, 2130969484, 2130969907, 2130969909, 2130969911 };
    /**
     * styleablej3 and styleablel3 both have 21 entries and match at indices 0 to 15. They differ
     * only at the end: styleablej3 closes with 2130969936 to 2130969940, styleablel3 with
     * 2130969935 to 2130969939.
     */
    public static int[] styleablej3 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968958, 2130969156, 2130969482, 2130969484, 2130969909, 2130969911, 2130969936, 2130969937, 2130969938, 2130969939, 2130969940 };
    public static int[] styleablek3 = { 2130968958, 2130969008, 2130969156, 2130969253, 2130969484, 2130969532, 2130969534, 2130969535, 2130969536, 2130969537, 2130969660, 2130969909 };
    public static int[] styleablel3 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968958, 2130969156, 2130969482, 2130969484, 2130969909, 2130969911, 2130969935, 2130969936, 2130969937, 2130969938, 2130969939 };
    public static int[] styleablem3 = { 2130969156, 2130969484, 2130969485, 2130969486, 2130969504, 2130969506, 2130969507, 2130969913, 2130969914, 2130969915, 2130969929, 2130969930, 2130969931 };
    public static int[] styleablen3 = { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968689, 2130968690, 2130968691, 2130968764, 2130968911, 2130968912, 2130969161, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969331, 2130969336, 2130969418, 2130969423, 2130969431, 2130969435 };
    public static int[] styleableo3 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968997, 2130969002, 2130969424, 2130969642 };
    public static int[] styleablep3 = { 16842931, 16842996, 16842997, 16843137 };
    public static int[] styleableq3 = { 2130969205, 2130969209, 2130969903 };
    public static int[] styleabler3 = { 16843436, 16843437 };
    public static int[] styleables3 = { 2130968662, 2130968663, 2130968664, 2130968665, 2130968669 };
    public static int[] styleablet3 = { 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372 };
    public static int[] styleableu3 = { 16843296, 16843916, 2130969021, 2130969652, 2130969653, 2130969654, 2130969655 };
    public static int[] styleableC3 = { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968669, 2130968670, 2130968939, 2130969034, 2130969186, 2130969188, 2130969189, 2130969190, 2130969193, 2130969194, 2130969599, 2130969625, 2130969633, 2130969708, 2130969709, 2130969880 };
    public static int[] styleableX3 = { 16842766, 2130968770, 2130969622, 2130969659 };
    /**
     * styleablec4 ends with the largest value of any array, 2130969958, which is 16513689 below
     * Integer.MAX_VALUE. Adding two upper-band values overflows int: 2130968579 + 2130968579 =
     * 4261937158, which wraps to -33030138, so such arithmetic needs long. A difference between
     * two of them, such as 2130969958 - 2130968579 = 1379, fits.
     */
    public static int[] styleablec4 = { 16843277, 2130968669, 2130968971, 2130968972, 2130968973, 2130968974, 2130969499, 2130969583, 2130969956, 2130969957, 2130969958 };
    public static int[] styleablem4 = { 16843191, 16843192, 16843193, 16843194, 2130969224, 2130969236, 2130969237, 2130969244, 2130969245, 2130969250 };
    public static int[] styleablex4 = { 16843237, 2130968747, 2130968772, 2130968774, 2130968775, 2130968776, 2130968777, 2130969599, 2130969625, 2130969633, 2130969697, 2130969708, 2130969709 };
    public static int[] styleabley4 = { 16843015, 2130968732, 2130968734, 2130968736, 2130968737, 2130968742, 2130968763, 2130968779, 2130969056, 2130969063, 2130969922 };
    public static int[] styleableJ4 = { 2130969698, 2130969699 };
    public static int[] styleableK4 = { 2130968998, 2130969000, 2130969001, 2130969003, 2130969262 };
    public static int[] styleableQ4 = { 2130968742, 2130969922 };
    /**
     * styleableT4's pair 2130969625 and 2130969633 also appears inside many other arrays, such as
     * styleableD2 and styleableu7, always in the same order.
     */
    public static int[] styleableT4 = { 2130969625, 2130969633 };
    public static int[] styleableW4 = { 2130969841, 2130969842, 2130969843, 2130969844, 2130969898, 2130969899, 2130969900 };
    /**
     * styleableX4 and styleableb5 share indices 1 and 2 (16844159 and 2130969341) and differ only
     * at index 0.
     */
    public static int[] styleableX4 = { 16843958, 16844159, 2130969341 };
    public static int[] styleableb5 = { 16842804, 16844159, 2130969341 };
    public static int[] styleablef5 = { 2130968669, 2130968822, 2130969254 };
    public static int[] styleableg5 = { 2130969360, 2130969362, 2130969492, 2130969717, 2130969866 };
    public static int[] styleablem5 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    public static int[] styleablen5 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968631, 2130968915, 2130969193, 2130969194, 2130969502, 2130969640, 2130969888 };
    public static int[] styleableo5 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969571, 2130969710 };
    public static int[] styleablep5 = { 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441 };
    public static int[] styleableq5 = { 2130968634, 2130968637, 2130969008, 2130969481, 2130969483, 2130969532, 2130969576, 2130969577, 2130969578, 2130969909 };
    public static int[] styleabler5 = { 2130969505, 2130969508 };
    public static int[] styleables5 = { 2130968641, 2130968955, 2130969265, 2130969442, 2130969482, 2130969645 };
    public static int[] styleablet5 = { 2130968975, 2130969266 };
    public static int[] styleableu5 = { 2130969768, 2130969769, 2130969770 };
    public static int[] styleablev5 = { 16843093, 16843097, 16843173, 2130969363, 2130969625 };
    public static int[] styleablew5 = { 2130968615, 2130968669, 2130969034, 2130969222, 2130969223, 2130969228, 2130969229, 2130969233, 2130969234, 2130969235, 2130969247, 2130969248, 2130969249, 2130969250, 2130969259, 2130969425 };
    public static int[] styleablex5 = { 2130969165, 2130969231, 2130969427, 2130969516, 2130969521, 2130969523, 2130969625, 2130969633 };
    public static int[] styleabley5 = { 16842931, 16842964, 16842973, 16843039, 2130968710, 2130969000, 2130969001, 2130969019, 2130969034, 2130969165, 2130969223, 2130969225, 2130969227, 2130969228, 2130969229, 2130969230, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969246, 2130969248, 2130969250, 2130969251, 2130969425, 2130969625, 2130969633, 2130969711, 2130969712, 2130969713, 2130969714, 2130969889 };
    public static int[] styleablez5 = { 2130968819, 2130969766 };
    public static int[] styleableA5 = { 2130968649, 2130969005, 2130969006, 2130969007, 2130969340, 2130969414, 2130969422, 2130969487, 2130969497, 2130969510, 2130969600, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969890, 2130969891, 2130969892 };
    public static int[] styleableB5 = { 16843126, 16843465, 2130969513 };
    public static int[] styleableC5 = { 2130969694 };
    public static int[] styleableD5 = { 16842972, 16843551, 2130969307, 2130969482, 2130969932 };
    public static int[] styleableE5 = { 2130969395 };
    public static int[] styleableG5 = { 2130969433, 2130969924 };
    public static int[] styleableH5 = { 2130969515, 2130969522 };
    public static int[] styleableI5 = { 16842948, 16842987, 16842993, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969267, 2130969598, 2130969665, 2130969684 };
    public static int[] styleableK5 = { 2130969215 };
    public static int[] styleableL5 = { 2130968699 };
    public static int[] styleableN5 = { 16842804, 16843087, 16843088, 2130968669, 2130968976, 2130968979, 2130969034, 2130969153, 2130969173, 2130969492, 2130969708, 2130969709, 2130969864 };
    public static int[] styleableO5 = { 16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968635, 2130968636, 2130968652, 2130968659, 2130968669, 2130968824, 2130968905, 2130968978, 2130969159, 2130969165, 2130969173, 2130969195, 2130969264, 2130969579, 2130969580, 2130969610, 2130969611, 2130969612, 2130969715, 2130969724, 2130969921, 2130969933 };
    public static int[] styleableP5 = { 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944 };
    public static int[] styleablea6 = { 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130969625, 2130969633, 2130969708, 2130969709 };
    public static int[] styleableb6 = { 16843039, 16843040, 16843840, 2130968669, 2130968694, 2130968933, 2130969625, 2130969633 };
    public static int[] styleableh6 = { 16842766, 16842788, 16843078, 16843486, 16843487, 2130969162, 2130969163, 2130969257, 2130969258, 2130969434, 2130969838, 2130969839, 2130969840, 2130969845, 2130969846, 2130969847, 2130969851, 2130969852, 2130969853, 2130969854, 2130969855, 2130969859, 2130969860, 2130969861, 2130969894, 2130969895, 2130969896, 2130969901, 2130969902, 2130969903 };
    public static int[] styleablei6 = { 2130969662, 2130969663, 2130969664 };
    public static int[] styleablej6 = { 16843039, 2130968613, 2130968639, 2130968666, 2130968669, 2130968670, 2130969034, 2130969415, 2130969625, 2130969633 };
    public static int[] styleableu6 = { 16842930, 16843126, 16843131, 16843362, 2130969554 };
    public static int[] styleablev6 = { 16842960, 2130968913 };
    public static int[] styleablew6 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    /**
     * styleablex6's single value 16843161 is also at index 1 of styleablei and index 0 of
     * styleablej.
     */
    public static int[] styleablex6 = { 16843161 };
    public static int[] styleabley6 = { 2130968980 };
    public static int[] styleablez6 = { 16843044, 16843045, 16843074, 2130969647, 2130969677, 2130969728, 2130969729, 2130969733, 2130969848, 2130969849, 2130969850, 2130969893, 2130969905, 2130969906 };
    /**
     * styleableA6's single value 2130969922 is also the last entry of styleableQ4 and of
     * styleabley4.
     */
    public static int[] styleableA6 = { 2130969922 };
    public static int[] styleableB6 = { 16842754, 16842994, 16843087 };
    public static int[] styleableC6 = { 2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744, 2130969745, 2130969746, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752, 2130969753, 2130969754, 2130969755, 2130969756, 2130969757, 2130969759, 2130969760, 2130969762, 2130969763, 2130969764 };
    /**
     * styleablee7 ends with 2130969141, 2130969150, 2130969771 and 2130969826. All four also
     * appear in styleableD, though there other values lie between them.
     */
    public static int[] styleablee7 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969141, 2130969150, 2130969771, 2130969826 };
    public static int[] styleables7 = { 2130969821 };
    public static int[] styleableu7 = { 16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968956, 2130968957, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969064, 2130969065, 2130969069, 2130969167, 2130969168, 2130969169, 2130969170, 2130969176, 2130969177, 2130969178, 2130969179, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969542, 2130969543, 2130969544, 2130969568, 2130969569, 2130969570, 2130969625, 2130969633, 2130969687, 2130969688, 2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969721, 2130969722, 2130969723 };
    public static int[] styleableP8 = { 16842804, 2130969050, 2130969051 };
    public static int[] styleableT8 = { 16842927, 16843072, 2130968733, 2130968832, 2130968833, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130969359, 2130969361, 2130969416, 2130969425, 2130969490, 2130969491, 2130969554, 2130969716, 2130969718, 2130969719, 2130969865, 2130969869, 2130969870, 2130969871, 2130969872, 2130969873, 2130969874, 2130969876, 2130969877 };
    public static int[] styleableU8 = { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968669, 2130969643 };
    public static int[] styleableV8 = { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969907 };
    public static int[] styleableW8 = { 16842960, 2130968658, 2130968909, 2130968910, 2130969025, 2130969266, 2130969479, 2130969532, 2130969685, 2130969908, 2130969910 };
    public static int[] styleableX8 = { 2130968913, 2130969592, 2130969593, 2130969594, 2130969595 };
    /**
     * styleableY8 starts with the smallest value of any array, 16842752.
     */
    public static int[] styleableY8 = { 16842752, 16842970, 2130969517, 2130969520, 2130969836 };
    public static int[] styleableZ8 = { 16842964, 2130968669, 2130968670 };
    public static int[] styleablea9 = { 16842948 };
    /**
     * styleableb9 holds three lower-band values in ascending order; 16842994 and 16842995 differ
     * by one.
     */
    public static int[] styleableb9 = { 16842960, 16842994, 16842995 };
}
