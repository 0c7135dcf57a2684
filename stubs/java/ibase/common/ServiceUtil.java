// Stand-in of the jobs REST service (not available): the older name of its ServiceUtil.
package ibase.common;

public class ServiceUtil extends ibase.common.v2.ServiceUtil {
}
