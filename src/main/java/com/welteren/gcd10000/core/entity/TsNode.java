/*
 * Pairs a file path with a time in milliseconds and orders nodes by that time, ascending, so
 * sorted collections of TsNode run oldest first.
 */
package com.welteren.gcd10000.core.entity;

public class TsNode implements Comparable<TsNode> {
    public String filePath;
    public long timeMills;

    public TsNode(String filePath, long timeMills) {
        this.filePath = filePath;
        this.timeMills = timeMills;
    }

    @Override
    public String toString() {
        return "TsNode{" +
                "filePath='" + filePath + '\'' +
                ", timeMills=" + timeMills +
                '}';
    }

    /**
     * Explicit comparisons, rather than subtraction, avoid casting a long difference to int, which
     * could flip the sign. Nodes with the same time compare equal, so a TreeSet keeps only one of
     * them.
     */
    @Override
    public int compareTo(TsNode another) {
        //返回值<0，小于          升序
        //返回值=0，相等
        //返回值>0，大于
        if (this.timeMills < another.timeMills) {
            return -1;
        }else if (this.timeMills > another.timeMills) {
            return 1;
        }else {
            return 0;
        }
    }
}
