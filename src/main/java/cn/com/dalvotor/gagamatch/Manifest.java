/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package cn.com.dalvotor.gagamatch;

public final class Manifest {
    public static final class permission {
        public static final String gagamatch="getui.permission.GetuiService.cn.com.dalvotor.gagamatch";
    }
}
