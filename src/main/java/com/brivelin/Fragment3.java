package com.brivelin;

/**
 * A tab page that NewMainActivity only hides; it shows the blank personal-centre layout.
 */
public class Fragment3 extends FragmentPersonalCenter {
}
