package com.dalvotor.sys.net;

/**
 * The connections of LNetwork (login): the same as NetWork's, so it takes NetUtil's.
 */
public class LNetUtil extends NetUtil {
}
