/*
 * Converts between lists of 1-based position numbers and an int bit mask, and formats masks as
 * binary strings. Position n maps to bit n−1, so the list and array versions round-trip:
 * selectedToDecimal([1,3]) gives 5, and decimalToSelected(5) gives [1,3].
 */
package com.velleno.p6slite.utils;

import java.util.ArrayList;
import java.util.List;

public class BinaryConverter {

    /**
     * 根据选中的数字 转换成十进制数字
     * @param selected
     * @return
     */
    public static int selectedToDecimal(List<Integer> selected) {
        // Starts from 0, so an empty selection gives 0. A duplicate position is OR-ed again and
        // changes nothing.
        int decimal = 0;
        // 遍历所有选中的数字，计算对应的二进制位的值，并将其相加
        for (int index : selected) {
            // Java masks shift distances to five bits, so position 32 sets the sign bit and
            // position 33 wraps to bit 0.
            decimal |= (1 << (index - 1));
        }
        return decimal;
    }

    /**
     * 根据选中的数字 转换成十进制数字
     * @param selected
     * @return
     */
    public static int selectedToDecimal(int[] selected) {
        int decimal = 0;
        // 遍历所有选中的数字，计算对应的二进制位的值，并将其相加
        for (int index : selected) {
            // Same mapping as the List version, e.g. {2,4} gives 2 | 8 = 10.
            decimal |= (1 << (index - 1));
        }
        return decimal;
    }

    /**
     * 十进制转换成二进制
     * @param decimal
     * @return
     */
    public static String decimalToBinary(int decimal) {
        String binary = Integer.toBinaryString(decimal);
        return binary;
    }

    /**
     * 十进制转换成二进制
     * @param decimal
     * @param length 输出的字符串长度
     * @return
     */
    public static String decimalToBinary(int decimal, int length) {
        String binary = Integer.toBinaryString(decimal);
        // Left-pads with zeros up to length but never truncates, e.g. (5, 4) gives "0101" and (5,
        // 2) gives "101".
        while (binary.length() < length) {
            binary = "0" + binary;
        }
        return binary;
    }

    /**
     * 十进制转换成选中的数字
     * @param decimal
     * @return
     */
    public static List<Integer> decimalToSelected(int decimal) {
        List<Integer> selected = new ArrayList<>();
        int index = 0;
        // Scans from the lowest bit upward, so results are ascending. A zero or negative mask
        // gives an empty list, because the loop needs decimal > 0.
        while (decimal > 0) {
            if ((decimal & 1) == 1) {
                selected.add(index + 1);
            }
            decimal = decimal >> 1;
            index++;
        }
        return selected;
    }

    /**
     * 十进制转换成选中的数字
     * @param decimal
     * @return
     */
    public static int[] decimalToSelectedArray(int decimal) {
        // Reuses decimalToSelected and copies the result, so the order and the empty cases are the
        // same.
        List<Integer> selected = decimalToSelected(decimal);
        int[] selectedArray = new int[selected.size()];
        for (int i = 0; i < selected.size(); i++) {
            selectedArray[i] = selected.get(i);
        }
        return selectedArray;
    }

    /**
     * 判断十进制转换成二进制是否存在某个位置处于选中状态值为1
     * @param decimal 十进制
     * @param index 二进制下标位置
     * @return
     */
    public static boolean isSelected(int decimal, int index) {
        // 判断某个数字是否被选中可以使用位运算的与运算符（&）。如果该位是1，则进行与运算后的结果不为0。
        // 如果结果是0，则表示该位未被设置，因此该数字未被选中。
        int result = decimal & (1 << (index - 1));
        // Uses the same 1-based mapping as selectedToDecimal, e.g. isSelected(5, 3) tests bit 2
        // and returns true.
        return result != 0;
    }

}
