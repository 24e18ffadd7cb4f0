/*
 * Holds fixed lookup data with no behaviour: int arrays that each list a set of attribute ids, and
 * int constants that are zero-based positions of single ids within such arrays. Nothing is
 * computed or changed at run time, so there is no shared state and no call order to follow. A
 * position only means something against the array it was counted for, so inserting or removing an
 * array entry shifts every later position, and the matching constants must move with it. The
 * scalar fields are constant variables, so Java copies their values into calling classes when
 * those are compiled, while arrays are read through the field.
 */
package app.resources;

/**
 * Attribute id sets and the positions of single attributes within those sets.
 */
public final class ResourceIds {

    /**
     * Position constants start here and are declared in name order, not value order, so one
     * ascending sequence is spread across the list. A0 through Z0 rise by one from 11 to 36, and
     * a1 carries on at 37. Any position must stay below the length of the array it is used with;
     * for example 36 needs at least 37 entries, and a shorter array makes the lookup throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int A0 = 11;
    /**
     * In name order, A3 to G3 give 3 through 9 and a3 to g3 continue with 10 through 16. After
     * that, h3 and i3 jump to 19 and 20, so no suffix-3 constant holds 17 or 18.
     */
    public static final int A3 = 3;
    /**
     * A5 to H5 count 0 through 7, and S5 to Z5 count the same 0 through 7 again. Equal values such
     * as A5 and S5, both 0, are therefore not interchangeable: each only selects an entry from the
     * array it is applied to, and the same number picks different ids in different arrays.
     */
    public static final int A5 = 0;
    /**
     * A6 to Z6 rise by one from 18 to 43, and a7 to k7 continue from 44 to 54. Then l7 resumes at
     * 57 and runs up to s7 at 64, skipping 55 and 56. The value 64 is the largest position in the
     * class, so the array it is used with needs at least 65 entries.
     */
    public static final int A6 = 18;
    public static final int B0 = 12;
    public static final int B3 = 4;
    /**
     * B4 to V4 count 0 through 20 in name order. The same suffix restarts at 0 for b4 to d4, and
     * again for o4 to y4, which run 0 through 10.
     */
    public static final int B4 = 0;
    public static final int B5 = 1;
    public static final int B6 = 19;
    public static final int C0 = 13;
    public static final int C3 = 5;
    public static final int C4 = 1;
    public static final int C5 = 2;
    public static final int C6 = 20;
    /**
     * The single-letter names form short separate counts: D to J give 0 through 6, L to S give 1
     * through 8, W to Z give 0 through 3, and lower-case l to s give 0 through 7.
     */
    public static final int D = 0;
    public static final int D0 = 14;
    public static final int D3 = 6;
    public static final int D4 = 2;
    public static final int D5 = 3;
    public static final int D6 = 21;
    public static final int E = 1;
    public static final int E0 = 15;
    /**
     * E2 and F2 are 0 and 1, I2 to L2 count 0 through 3, and Q2 to Z2 count 0 through 9. The
     * lower-case a2, b2 and c2 hold 12, 15 and 16, so they are not contiguous with Z2 at 9, and a
     * neighbour's position cannot be found by adding one.
     */
    public static final int E2 = 0;
    public static final int E3 = 7;
    public static final int E4 = 3;
    public static final int E5 = 4;
    public static final int E6 = 22;
    public static final int F = 2;
    public static final int F0 = 16;
    public static final int F2 = 1;
    public static final int F3 = 8;
    public static final int F4 = 4;
    public static final int F5 = 5;
    public static final int F6 = 23;
    public static final int G = 3;
    public static final int G0 = 17;
    public static final int G3 = 9;
    public static final int G4 = 5;
    public static final int G5 = 6;
    public static final int G6 = 24;
    public static final int H = 4;
    public static final int H0 = 18;
    public static final int H4 = 6;
    public static final int H5 = 7;
    public static final int H6 = 25;
    public static final int I = 5;
    public static final int I0 = 19;
    public static final int I2 = 0;
    public static final int I4 = 7;
    public static final int I6 = 26;
    public static final int J = 6;
    public static final int J0 = 20;
    public static final int J2 = 1;
    public static final int J3 = 0;
    public static final int J4 = 8;
    public static final int J6 = 27;
    public static final int K0 = 21;
    public static final int K2 = 2;
    public static final int K3 = 1;
    public static final int K4 = 9;
    public static final int K6 = 28;
    public static final int L = 1;
    public static final int L0 = 22;
    /**
     * L1 and M1 are 0 and 1, and O1 to Z1 count 0 through 11. Several later groups restart at 0 as
     * well, such as f1 to l1 (0 to 6) and u1 to w1 (0 to 2), so many constants share the values 0,
     * 1 and 2.
     */
    public static final int L1 = 0;
    public static final int L2 = 3;
    public static final int L4 = 10;
    public static final int L6 = 29;
    public static final int M = 2;
    public static final int M0 = 23;
    public static final int M1 = 1;
    public static final int M3 = 0;
    public static final int M4 = 11;
    public static final int M6 = 30;
    public static final int N = 3;
    public static final int N0 = 24;
    public static final int N3 = 1;
    public static final int N4 = 12;
    public static final int N6 = 31;
    public static final int O = 4;
    public static final int O0 = 25;
    public static final int O1 = 0;
    public static final int O2 = 0;
    public static final int O4 = 13;
    public static final int O6 = 32;
    public static final int P = 5;
    public static final int P0 = 26;
    public static final int P1 = 1;
    public static final int P3 = 0;
    public static final int P4 = 14;
    public static final int P6 = 33;
    public static final int Q = 6;
    public static final int Q0 = 27;
    public static final int Q1 = 2;
    public static final int Q2 = 0;
    public static final int Q3 = 1;
    public static final int Q4 = 15;
    public static final int Q6 = 34;
    public static final int R = 7;
    public static final int R0 = 28;
    public static final int R1 = 3;
    public static final int R2 = 1;
    public static final int R4 = 16;
    public static final int R6 = 35;
    public static final int S = 8;
    public static final int S0 = 29;
    public static final int S1 = 4;
    public static final int S2 = 2;
    public static final int S3 = 0;
    public static final int S4 = 17;
    public static final int S5 = 0;
    public static final int S6 = 36;
    public static final int T0 = 30;
    public static final int T1 = 5;
    public static final int T2 = 3;
    public static final int T3 = 1;
    public static final int T4 = 18;
    public static final int T5 = 1;
    public static final int T6 = 37;
    public static final int U0 = 31;
    public static final int U1 = 6;
    public static final int U2 = 4;
    public static final int U3 = 2;
    public static final int U4 = 19;
    public static final int U5 = 2;
    public static final int U6 = 38;
    public static final int V0 = 32;
    public static final int V1 = 7;
    public static final int V2 = 5;
    public static final int V4 = 20;
    public static final int V5 = 3;
    public static final int V6 = 39;
    public static final int W = 0;
    public static final int W0 = 33;
    public static final int W1 = 8;
    public static final int W2 = 6;
    public static final int W3 = 0;
    public static final int W5 = 4;
    public static final int W6 = 40;
    public static final int X = 1;
    public static final int X0 = 34;
    public static final int X1 = 9;
    public static final int X2 = 7;
    public static final int X3 = 1;
    public static final int X5 = 5;
    public static final int X6 = 41;
    public static final int Y = 2;
    public static final int Y0 = 35;
    public static final int Y1 = 10;
    public static final int Y2 = 8;
    public static final int Y3 = 2;
    public static final int Y5 = 6;
    public static final int Y6 = 42;
    public static final int Z = 3;
    public static final int Z0 = 36;
    public static final int Z1 = 11;
    public static final int Z2 = 9;
    public static final int Z5 = 7;
    public static final int Z6 = 43;
    /**
     * a0 to m0 count 4 through 16. Then q0 and r0 are 0 and 1 and s0 jumps to 3, so no suffix-0
     * constant equals 2.
     */
    public static final int a0 = 4;
    public static final int a1 = 37;
    public static final int a2 = 12;
    public static final int a3 = 10;
    /**
     * a6 to c6 give 8, 9 and 10, then d6 is 12 and e6 is 14. Both g6 and i6 are 0, and j6 to z6
     * count 1 through 17.
     */
    public static final int a6 = 8;
    public static final int a7 = 44;
    public static final int b0 = 5;
    public static final int b1 = 39;
    public static final int b2 = 15;
    public static final int b3 = 11;
    public static final int b4 = 0;
    public static final int b6 = 9;
    public static final int b7 = 45;
    public static final int c0 = 6;
    public static final int c1 = 40;
    public static final int c2 = 16;
    public static final int c3 = 12;
    public static final int c4 = 1;
    public static final int c5 = 0;
    public static final int c6 = 10;
    public static final int c7 = 46;
    public static final int d0 = 7;
    public static final int d1 = 41;
    public static final int d3 = 13;
    public static final int d4 = 2;
    public static final int d6 = 12;
    public static final int d7 = 47;
    public static final int e0 = 8;
    public static final int e2 = 0;
    public static final int e3 = 14;
    public static final int e6 = 14;
    public static final int e7 = 48;
    public static final int f0 = 9;
    public static final int f1 = 0;
    public static final int f3 = 15;
    public static final int f7 = 49;
    public static final int g0 = 10;
    public static final int g1 = 1;
    public static final int g2 = 0;
    public static final int g3 = 16;
    public static final int g6 = 0;
    public static final int g7 = 50;
    public static final int h0 = 11;
    public static final int h1 = 2;
    public static final int h2 = 1;
    public static final int h3 = 19;
    public static final int h5 = 0;
    public static final int h7 = 51;
    public static final int i0 = 12;
    public static final int i1 = 3;
    public static final int i3 = 20;
    public static final int i6 = 0;
    public static final int i7 = 52;
    public static final int j0 = 13;
    public static final int j1 = 4;
    public static final int j5 = 0;
    public static final int j6 = 1;
    public static final int j7 = 53;
    public static final int k0 = 14;
    public static final int k1 = 5;
    public static final int k3 = 0;
    public static final int k6 = 2;
    public static final int k7 = 54;
    public static final int l = 0;
    public static final int l0 = 15;
    public static final int l1 = 6;
    public static final int l2 = 0;
    public static final int l3 = 1;
    public static final int l6 = 3;
    public static final int l7 = 57;
    public static final int m = 1;
    public static final int m0 = 16;
    public static final int m2 = 1;
    public static final int m3 = 2;
    /**
     * m5 to v5 count 0 through 9 in name order, while c5, h5 and j5 each stand alone at 0.
     */
    public static final int m5 = 0;
    public static final int m6 = 4;
    public static final int m7 = 58;
    public static final int n = 2;
    public static final int n1 = 0;
    public static final int n2 = 2;
    public static final int n5 = 1;
    public static final int n6 = 5;
    public static final int n7 = 59;
    public static final int o = 3;
    public static final int o1 = 1;
    /**
     * o3 to v3 give 1, 2, 3 and 4 and then 6 through 9: r3 is 4 and s3 is 6, so 5 is skipped. The
     * groups k3 to m3 and x3 to z3 are separate counts from 0 to 2.
     */
    public static final int o3 = 1;
    public static final int o4 = 0;
    public static final int o5 = 2;
    public static final int o6 = 6;
    public static final int o7 = 60;
    public static final int p = 4;
    public static final int p1 = 2;
    public static final int p3 = 2;
    public static final int p4 = 1;
    public static final int p5 = 3;
    public static final int p6 = 7;
    public static final int p7 = 61;
    public static final int q = 5;
    public static final int q0 = 0;
    public static final int q3 = 3;
    public static final int q4 = 2;
    public static final int q5 = 4;
    public static final int q6 = 8;
    public static final int q7 = 62;
    public static final int r = 6;
    public static final int r0 = 1;
    public static final int r1 = 0;
    public static final int r3 = 4;
    public static final int r4 = 3;
    public static final int r5 = 5;
    public static final int r6 = 9;
    public static final int r7 = 63;
    public static final int s = 7;
    public static final int s0 = 3;
    public static final int s1 = 1;
    public static final int s2 = 0;
    public static final int s3 = 6;
    public static final int s4 = 4;
    public static final int s5 = 6;
    public static final int s6 = 10;
    public static final int s7 = 64;
    public static final int t0 = 4;
    public static final int t2 = 1;
    public static final int t3 = 7;
    public static final int t4 = 5;
    public static final int t5 = 7;
    public static final int t6 = 11;
    public static final int u0 = 5;
    public static final int u1 = 0;
    public static final int u2 = 2;
    public static final int u3 = 8;
    public static final int u4 = 6;
    public static final int u5 = 8;
    public static final int u6 = 12;
    /**
     * u7, v7 and w7 hold 0, 1 and 2, far below the values of 44 and up in a7 to s7, so the suffix
     * alone does not tell which range a constant belongs to.
     */
    public static final int u7 = 0;
    public static final int v = 0;
    public static final int v0 = 6;
    public static final int v1 = 1;
    public static final int v3 = 9;
    public static final int v4 = 7;
    public static final int v5 = 9;
    public static final int v6 = 13;
    public static final int v7 = 1;
    public static final int w = 1;
    public static final int w0 = 7;
    public static final int w1 = 2;
    public static final int w4 = 8;
    public static final int w6 = 14;
    public static final int w7 = 2;
    public static final int x0 = 8;
    public static final int x3 = 0;
    public static final int x4 = 9;
    public static final int x6 = 15;
    public static final int y0 = 9;
    public static final int y3 = 1;
    public static final int y4 = 10;
    public static final int y6 = 16;
    public static final int z0 = 10;
    public static final int z3 = 2;
    public static final int z6 = 17;

    /**
     * Holds 29 ids in ascending order, all from the larger of the two numeric ranges that appear
     * in these arrays; valid positions run 0 through 28. Five of the six ids in e also appear
     * here. The first two sit at positions 0 and 1 in both arrays, but 2130968987 is at position
     * 13 here and at position 3 in e.
     */
    public static final int[] a = {2130968636, 2130968643, 2130968644, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811,
            2130968812, 2130968850, 2130968868, 2130968869, 2130968896, 2130968987, 2130968994, 2130969000,
            2130969001, 2130969005, 2130969019, 2130969037, 2130969159, 2130969257, 2130969307, 2130969317,
            2130969318, 2130969407, 2130969411, 2130969502, 2130969514};

    /**
     * Single-entry arrays such as b and c accept only position 0. The id in b also opens G1 and
     * C2, and the id in c opens o0.
     */
    public static final int[] b = {16842931};

    public static final int[] c = {16843071};

    /**
     * Has length zero, so any position lookup throws ArrayIndexOutOfBoundsException and a loop
     * over it runs no iterations. The initializer creates its own array object, so an identity
     * comparison with another empty array is false.
     */
    public static final int[] d = {};

    public static final int[] e = {2130968636, 2130968643, 2130968754, 2130968987, 2130969411, 2130969514};

    public static final int[] f = {2130968916, 2130969025};

    /**
     * Eight entries: one id from the smaller range at position 0, then seven ids from the larger
     * range, all in ascending order.
     */
    public static final int[] g = {16842994, 2130968690, 2130968691, 2130969148, 2130969149, 2130969251, 2130969370, 2130969372};

    /**
     * Holds the same six ids in the same order as K5, so a position counted for one array also
     * fits the other. The two are separate array objects, though, so a change to the contents of
     * one is not seen through the other.
     */
    public static final int[] h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    /**
     * 16843161 is the second entry here, the first entry of j and the only entry of L5, so its
     * position is 1, 0 or 0 depending on which of the three arrays is used.
     */
    public static final int[] i = {16842960, 16843161};

    public static final int[] j = {16843161, 16843849, 16843850, 16843851};

    public static final int[] k = {16842964, 16843919, 16844096, 2130968896, 2130968917, 2130969138, 2130969139, 2130969401};

    public static final int[] t = {2130969395, 2130969396, 2130969398, 2130969399};

    public static final int[] u = {2130969135, 2130969136};

    /**
     * x and y each hold one smaller-range id at position 0, followed by three larger-range ids at
     * positions 1 to 3.
     */
    public static final int[] x = {16843033, 2130969386, 2130969500, 2130969501};

    public static final int[] y = {16843074, 2130969496, 2130969497, 2130969498};

    /**
     * Seven ids, all from the smaller range. Its first id, 16842804, is also at position 0 in A,
     * p0, V3, t7 and y7.
     */
    public static final int[] z = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

    public static final int[] A = {16842804, 2130968630, 2130968631, 2130968632, 2130968633, 2130968634, 2130968880, 2130968881,
            2130968882, 2130968883, 2130968885, 2130968886, 2130968887, 2130968888, 2130968941, 2130968966,
            2130968975, 2130969062, 2130969141, 2130969451, 2130969480};

    /**
     * The largest array here, with 125 ascending entries, so valid positions are 0 through 124.
     * Only its first two entries come from the smaller range; the other 123 come from the larger
     * range.
     */
    public static final int[] B = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
            2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968629, 2130968666, 2130968683,
            2130968684, 2130968685, 2130968686, 2130968687, 2130968693, 2130968694, 2130968709, 2130968718,
            2130968762, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968776,
            2130968777, 2130968784, 2130968822, 2130968865, 2130968866, 2130968867, 2130968873, 2130968875,
            2130968890, 2130968891, 2130968893, 2130968894, 2130968895, 2130969000, 2130969016, 2130969144,
            2130969145, 2130969146, 2130969147, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154,
            2130969155, 2130969156, 2130969157, 2130969158, 2130969285, 2130969286, 2130969287, 2130969306,
            2130969308, 2130969322, 2130969324, 2130969325, 2130969326, 2130969348, 2130969349, 2130969350,
            2130969351, 2130969383, 2130969384, 2130969418, 2130969462, 2130969464, 2130969465, 2130969466,
            2130969468, 2130969469, 2130969470, 2130969471, 2130969475, 2130969476, 2130969516, 2130969518,
            2130969520, 2130969521, 2130969550, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563,
            2130969564, 2130969565, 2130969566, 2130969567, 2130969568};

    public static final int[] C = {2130968637, 2130968647, 2130968649, 2130969002, 2130969193, 2130969265, 2130969549};

    public static final int[] K = {16843065, 2130968992, 2130969020, 2130969204, 2130969360, 2130969362, 2130969529, 2130969532,
            2130969534};

    /**
     * T, V and r2 overlap: 2130969278, 2130969280 and 2130969281 appear in all three. The fourth
     * id in r2, 2130969284, appears in V but not in T.
     */
    public static final int[] T = {2130968645, 2130968896, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968995,
            2130969278, 2130969280, 2130969281};

    public static final int[] U = {2130969032};

    /**
     * Eighteen entries. Shared ids land at different positions in different arrays: 2130969278 is
     * at position 12 here, 8 in T and 0 in r2, so each array needs its own position constants.
     */
    public static final int[] V = {16843039, 16843840, 2130968645, 2130968656, 2130968657, 2130968658, 2130968659, 2130968660,
            2130968662, 2130968663, 2130968664, 2130968981, 2130969278, 2130969280, 2130969281, 2130969284,
            2130969354, 2130969357};

    public static final int[] n0 = {2130968617};

    /**
     * Thirteen entries. Its five ids in the stretch 2130968813 to 2130968819 all appear in w5,
     * which holds all seven ids of that stretch.
     */
    public static final int[] o0 = {16843071, 16843072, 2130968697, 2130968698, 2130968699, 2130968701, 2130968702, 2130968703,
            2130968813, 2130968814, 2130968816, 2130968817, 2130968819};

    /**
     * 42 ascending entries, positions 0 through 41: seven from the smaller range first, then 35
     * from the larger range.
     */
    public static final int[] p0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968712, 2130968713,
            2130968716, 2130968717, 2130968719, 2130968720, 2130968721, 2130968723, 2130968724, 2130968725,
            2130968726, 2130968727, 2130968728, 2130968729, 2130968734, 2130968735, 2130968736, 2130968738,
            2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968908,
            2130968993, 2130969006, 2130969010, 2130969333, 2130969354, 2130969357, 2130969367, 2130969477,
            2130969481};

    /**
     * 2130969352 and 2130969374 are at positions 4 and 6 here but at 1 and 2 in j3. The difference
     * comes from 2130969373, which sits between them only in this array.
     */
    public static final int[] e1 = {2130968711, 2130968730, 2130968731, 2130968732, 2130969352, 2130969373, 2130969374};

    public static final int[] m1 = {2130969021, 2130969023, 2130969024};

    public static final int[] q1 = {2130968743, 2130968746};

    /**
     * Contains the only id of b5, 2130969185, at position 1, while in b5 it is at position 0.
     */
    public static final int[] t1 = {2130968744, 2130969185, 2130969353};

    public static final int[] x1 = {2130968758, 2130968759, 2130968820, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923,
            2130968924, 2130968925, 2130968928, 2130968977, 2130969197, 2130969343, 2130969345, 2130969402,
            2130969502, 2130969504, 2130969505, 2130969515};

    public static final int[] y1 = {2130969071, 2130969072};

    public static final int[] z1 = {16843173, 16843551, 16844359, 2130968618, 2130969057};

    public static final int[] A1 = {16843015, 2130968688, 2130968695, 2130968696};

    /**
     * B1, C1 and E1 share the consecutive stretch 2130969073 through 2130969114, followed by
     * 2130969116, 2130969117 and 2130969121 through 2130969126. A2 has the same stretch except for
     * 2130969104, so every A2 entry after that point sits one position earlier than a pure run
     * would give.
     */
    public static final int[] B1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968621, 2130968651,
            2130968652, 2130968653, 2130968708, 2130968802, 2130968803, 2130968879, 2130968946, 2130968947,
            2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955,
            2130968956, 2130968957, 2130968958, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964,
            2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080,
            2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088,
            2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096,
            2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104,
            2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112,
            2130969113, 2130969114, 2130969116, 2130969117, 2130969121, 2130969122, 2130969123, 2130969124,
            2130969125, 2130969126, 2130969232, 2130969233, 2130969293, 2130969300, 2130969538, 2130969540,
            2130969551};

    /**
     * Starts like B1 with 16842948, but position 1 holds 16842965 here, where B1 has 16842960.
     * Entries at equal positions in the two arrays therefore differ from position 1 onward.
     */
    public static final int[] C1 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
            16843071, 16843072, 16843699, 16843700, 16843840, 2130968651, 2130968652, 2130968653, 2130968708,
            2130968799, 2130968802, 2130968803, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950,
            2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958,
            2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130969064, 2130969073, 2130969074,
            2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082,
            2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090,
            2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098,
            2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106,
            2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114,
            2130969116, 2130969117, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126,
            2130969133};

    public static final int[] D1 = {2130968805, 2130969304};

    /**
     * Equals B1 with three ids added and one taken out. 16843189 and 16843190 come before
     * 16843551, 2130968863 comes before 2130968879, and B1's last id, 2130969551, is left out.
     * Because of the two early additions, 16843551 sits at position 13 in B1 but at 15 here, and
     * later shared ids shift by two or three, so a position counted for one array does not fit the
     * other.
     */
    public static final int[] E1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968621, 2130968651, 2130968652, 2130968653, 2130968708, 2130968802, 2130968803, 2130968863,
            2130968879, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952,
            2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968960, 2130968961,
            2130968962, 2130968963, 2130968964, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077,
            2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085,
            2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093,
            2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101,
            2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109,
            2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969116, 2130969117, 2130969121,
            2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969232, 2130969233, 2130969293,
            2130969300, 2130969538, 2130969540};

    public static final int[] F1 = {2130969056, 2130969400};

    public static final int[] G1 = {16842931, 2130969068, 2130969069, 2130969070, 2130969115, 2130969127, 2130969128};

    public static final int[] H1 = {2130968628, 2130968844, 2130968845, 2130968846, 2130968847, 2130968848, 2130968849, 2130968851,
            2130968852};

    public static final int[] I1 = {2130968626, 2130968627, 2130968650, 2130968761, 2130968884, 2130968980, 2130969382, 2130969484};

    public static final int[] J1 = {2130968757, 2130968896, 2130968926, 2130968993, 2130969367, 2130969371};

    public static final int[] K1 = {2130968654, 2130968655};

    /**
     * Seventeen entries. Its first id, 16842766, is also at position 0 in e4, x5 and h6, but at
     * position 1 in f4.
     */
    public static final int[] N1 = {16842766, 2130968645, 2130968646, 2130968665, 2130968896, 2130968908, 2130968934, 2130968935,
            2130968993, 2130969004, 2130969195, 2130969316, 2130969333, 2130969354, 2130969357, 2130969367,
            2130969546};

    /**
     * The only id in d2, 2130968654, is the first entry of K1, so position 0 picks the same id
     * from both arrays.
     */
    public static final int[] d2 = {2130968654};

    public static final int[] f2 = {2130969046, 2130969142};

    /**
     * Seven consecutive ids, so position p holds 2130968967 plus p. For example, position 4 holds
     * 2130968971.
     */
    public static final int[] i2 = {2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973};

    /**
     * Ten entries: five from the smaller range, then five from the larger range.
     */
    public static final int[] j2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968965, 2130968974, 2130968975, 2130968976,
            2130969545};

    public static final int[] k2 = {16843017, 16843264, 2130968978};

    /**
     * Twelve entries, all from the smaller range.
     */
    public static final int[] o2 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};

    public static final int[] p2 = {16843173, 16844052};

    public static final int[] q2 = {2130968620, 2130968682, 2130968821, 2130968841, 2130969276, 2130969334, 2130969335, 2130969336,
            2130969553};

    public static final int[] r2 = {2130969278, 2130969280, 2130969281, 2130969284};

    /**
     * Eighteen entries, of which the first ten are the consecutive ids 16843551 through 16843560.
     */
    public static final int[] v2 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968843, 2130968979, 2130969232, 2130969234, 2130969538, 2130969540};

    /**
     * w2 and y2 both have 20 entries and match at positions 0 through 15. Their tails differ: w2
     * ends with 2130969555 to 2130969558, and y2 ends with 2130969554 to 2130969557, so positions
     * 16 to 19 hold different ids in each.
     */
    public static final int[] w2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968843, 2130968979, 2130969232, 2130969234, 2130969538, 2130969540, 2130969555,
            2130969556, 2130969557, 2130969558};

    public static final int[] x2 = {2130968843, 2130968879, 2130968979, 2130969054, 2130969234, 2130969293, 2130969295, 2130969296,
            2130969297, 2130969298, 2130969375, 2130969538};

    public static final int[] y2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968843, 2130968979, 2130969232, 2130969234, 2130969538, 2130969540, 2130969554,
            2130969555, 2130969556, 2130969557};

    public static final int[] z2 = {2130968979, 2130969234, 2130969235, 2130969236, 2130969267, 2130969269, 2130969270, 2130969542,
            2130969543, 2130969544};

    public static final int[] A2 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968651, 2130968652, 2130968653, 2130968708, 2130968802, 2130968803, 2130969073, 2130969074,
            2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082,
            2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090,
            2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098,
            2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969105, 2130969106, 2130969107,
            2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969116,
            2130969117, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969194,
            2130969199, 2130969203, 2130969207};

    public static final int[] B2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968869, 2130968874, 2130969200, 2130969366};

    public static final int[] C2 = {16842931, 16842996, 16842997, 16843137};

    public static final int[] D2 = {2130969018, 2130969022};

    public static final int[] G2 = {16843436, 16843437};

    public static final int[] H2 = {2130968638, 2130968639, 2130968640, 2130968641};

    public static final int[] M2 = {2130969162, 2130969163, 2130969164, 2130969165, 2130969166};

    public static final int[] N2 = {16843296};

    /**
     * Twenty-one entries: six from the smaller range, then fifteen from the larger range. The ids
     * 16843191 to 16843194 sit at positions 1 to 4 here and at positions 0 to 3 in w3.
     */
    public static final int[] P2 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968645, 2130968646, 2130968829,
            2130968896, 2130969005, 2130969007, 2130969008, 2130969009, 2130969011, 2130969012, 2130969333,
            2130969354, 2130969357, 2130969403, 2130969404};

    public static final int[] j3 = {2130968710, 2130969352, 2130969374};

    public static final int[] n3 = {16843277, 2130968854, 2130968855, 2130968856, 2130968857, 2130969262, 2130969323, 2130969569,
            2130969570, 2130969571};

    public static final int[] w3 = {16843191, 16843192, 16843193, 16843194, 2130969030, 2130969039, 2130969040, 2130969047,
            2130969048, 2130969052};

    public static final int[] H3 = {16843237, 2130968700, 2130968712, 2130968714, 2130968715, 2130968716, 2130969333, 2130969354,
            2130969357, 2130969397, 2130969403, 2130969404};

    /**
     * I3 and L3 hold the same two ids in the same order, and O5 holds only the second of them, so
     * that id is at position 1 in I3 and L3 but at position 0 in O5.
     */
    public static final int[] I3 = {2130968695, 2130969547};

    public static final int[] L3 = {2130968695, 2130969547};

    public static final int[] O3 = {2130969354, 2130969357};

    /**
     * R3 and V3 differ only at position 0 (16843958 here, 16842804 in V3) and agree at positions 1
     * and 2.
     */
    public static final int[] R3 = {16843958, 16844159, 2130969141};

    public static final int[] V3 = {16842804, 16844159, 2130969141};

    public static final int[] Z3 = {2130968745, 2130969055};

    public static final int[] a4 = {2130969256, 2130969408, 2130969503};

    /**
     * Five of its six ids also appear in f4, but shifted: 16842960 is at position 1 here and at 2
     * in f4. The last id, 16843232, is not in f4.
     */
    public static final int[] e4 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

    public static final int[] f4 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968609, 2130968619, 2130968806,
            2130969011, 2130969012, 2130969266, 2130969361, 2130969523};

    public static final int[] g4 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969315, 2130969405};

    public static final int[] h4 = {2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216};

    public static final int[] i4 = {2130968621, 2130968879, 2130969231, 2130969233, 2130969293, 2130969538};

    public static final int[] j4 = {2130969268, 2130969271};

    public static final int[] k4 = {2130968624, 2130968842, 2130969064, 2130969217, 2130969232, 2130969368};

    public static final int[] l4 = {2130968858, 2130969065};

    /**
     * Three consecutive ids, so position p holds 2130969448 plus p.
     */
    public static final int[] m4 = {2130969448, 2130969449, 2130969450};

    public static final int[] n4 = {2130968645, 2130968896, 2130969029, 2130969034, 2130969035, 2130969038, 2130969050, 2130969051,
            2130969052, 2130969061, 2130969201};

    public static final int[] z4 = {2130968985, 2130969202};

    /**
     * Twenty-three entries: three from the smaller range, then twenty from the larger range. The
     * last two are the pair 2130969354 and 2130969357, which O3 holds on its own.
     */
    public static final int[] A4 = {16842964, 16842973, 16843039, 2130968896, 2130968985, 2130969029, 2130969031, 2130969033,
            2130969034, 2130969035, 2130969036, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043,
            2130969044, 2130969045, 2130969049, 2130969052, 2130969201, 2130969354, 2130969357};

    public static final int[] W4 = {2130968742, 2130969447};

    public static final int[] X4 = {2130968876, 2130968877, 2130968878, 2130969140, 2130969190, 2130969198, 2130969237, 2130969260,
            2130969272, 2130969524, 2130969525, 2130969526};

    public static final int[] Y4 = {16843126, 16843465, 2130969275};

    public static final int[] Z4 = {2130969394};

    public static final int[] a5 = {16842972, 16843551, 2130969104, 2130969232, 2130969551};

    public static final int[] b5 = {2130969185};

    public static final int[] d5 = {2130969205, 2130969548};

    public static final int[] e5 = {2130969277, 2130969283};

    public static final int[] f5 = {16842948, 16842987, 16842993, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940,
            2130969066, 2130969332, 2130969381, 2130969387};

    public static final int[] g5 = {2130969026};

    public static final int[] i5 = {2130968661};

    public static final int[] k5 = {16842970, 16843039, 16843296, 16843364, 2130968747, 2130968797, 2130968859, 2130968982,
            2130969013, 2130969063, 2130969319, 2130969320, 2130969346, 2130969347, 2130969406, 2130969415,
            2130969552};

    /**
     * Ten entries forming two runs, 2130968824 to 2130968828 and 2130968830 to 2130968834.
     * Position p therefore holds 2130968824 plus p for p up to 4, and 2130968825 plus p from
     * position 5 on.
     */
    public static final int[] l5 = {2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968830, 2130968831, 2130968832,
            2130968833, 2130968834};

    public static final int[] w5 = {2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130969354,
            2130969357, 2130969403, 2130969404};

    public static final int[] x5 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130968983, 2130968984, 2130969058, 2130969059,
            2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969493, 2130969494, 2130969495,
            2130969499, 2130969529, 2130969530, 2130969531, 2130969533};

    public static final int[] y5 = {2130969377, 2130969378, 2130969379};

    public static final int[] z5 = {16843039, 2130968608, 2130968622, 2130968642, 2130968645, 2130968646, 2130968896, 2130969191};

    public static final int[] I5 = {16842930, 16843126, 16843131, 16843362, 2130969307};

    public static final int[] J5 = {16842960, 2130968804};

    public static final int[] K5 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    public static final int[] L5 = {16843161};

    public static final int[] M5 = {2130968860};

    public static final int[] N5 = {16843044, 16843045, 16843074, 2130969369, 2130969385, 2130969416, 2130969417, 2130969419,
            2130969490, 2130969491, 2130969492, 2130969527, 2130969535, 2130969536};

    public static final int[] O5 = {2130969547};

    public static final int[] P5 = {16842754, 16842994, 16843087};

    /**
     * Twenty-six entries. Position p holds 2130969420 plus p for p from 0 to 22, and 2130969421
     * plus p for p from 23 to 25, because 2130969443 is absent. For example, position 23 holds
     * 2130969444.
     */
    public static final int[] Q5 = {2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427,
            2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435,
            2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969444,
            2130969445, 2130969446};

    /**
     * Sixteen entries. Its last four ids, 2130968966, 2130968975, 2130969451 and 2130969480, all
     * also end A, but at different positions there.
     */
    public static final int[] R5 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130968966, 2130968975, 2130969451, 2130969480};

    public static final int[] f6 = {2130969478};

    /**
     * Sixty-five entries, so valid positions run 0 through 64: five from the smaller range, then
     * sixty from the larger range.
     */
    public static final int[] h6 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968671, 2130968672, 2130968673, 2130968674,
            2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968835,
            2130968836, 2130968837, 2130968838, 2130968839, 2130968840, 2130968900, 2130968901, 2130968902,
            2130968903, 2130968904, 2130968905, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913,
            2130968914, 2130968915, 2130968918, 2130968988, 2130968989, 2130968990, 2130968991, 2130968996,
            2130968997, 2130968998, 2130968999, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292,
            2130969301, 2130969302, 2130969303, 2130969312, 2130969313, 2130969314, 2130969354, 2130969357,
            2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969412, 2130969413, 2130969414};

    public static final int[] t7 = {16842804, 2130968906, 2130968907};

    /**
     * Thirty entries. The ids 2130968807 through 2130968812 sit at positions 5 to 10 here but at
     * positions 3 to 8 in a.
     */
    public static final int[] x7 = {16842927, 16843072, 2130968689, 2130968755, 2130968756, 2130968807, 2130968808, 2130968809,
            2130968810, 2130968811, 2130968812, 2130969159, 2130969160, 2130969192, 2130969201, 2130969254,
            2130969255, 2130969307, 2130969407, 2130969409, 2130969410, 2130969502, 2130969506, 2130969507,
            2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513};

    public static final int[] y7 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968645};

    /**
     * Its eleven ids are exactly positions 1 through 11 of v2, so each position here is one less
     * than the position of the same id in v2.
     */
    public static final int[] z7 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840};

    public static final int[] A7 = {16842960, 2130968635, 2130968800, 2130968801, 2130968892, 2130969065, 2130969229, 2130969293,
            2130969388, 2130969537, 2130969539};

    /**
     * Its first id, 2130968804, is the second entry of J5, at position 1 there.
     */
    public static final int[] B7 = {2130968804, 2130969328, 2130969329, 2130969330, 2130969331};

    public static final int[] C7 = {16842752, 16842970, 2130969279, 2130969282, 2130969482};

    /**
     * The same three ids appear in P2 at positions 0, 6 and 7, so position constants for the two
     * arrays cannot be shared.
     */
    public static final int[] D7 = {16842964, 2130968645, 2130968646};

    /**
     * The only entry is 16842948, which is also at position 0 in B1, C1, E1, A2 and f5, and at
     * position 1 in B2.
     */
    public static final int[] E7 = {16842948};

    /**
     * Three ids from the smaller range. 16842994 is at position 1 here, 1 in P5 and 0 in g.
     */
    public static final int[] F7 = {16842960, 16842994, 16842995};
}
