/*
 * Parameter type of IYzjOrgService's batch methods. Nothing in this code reads or writes its
 * members yet, so it holds none.
 */
package kd.bos.yzj.model.org;

public class YzjOrgParam {
}
