package com.android.vending.licensing;

/** Stand-in for Play licensing's policy that the checker is given; the refusing checker doesn't consult it. */
public class h_2 {
}
