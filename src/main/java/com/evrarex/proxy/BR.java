package com.evrarex.proxy;

/** What the data binding compiler would generate: the ids of the layout variables the bindings accept. */
public class BR {
    public static final int _all = 0;
    public static final int viewModel = 3;
    public static final int model = 4;
    public static final int proxy = 5;
}
