/*
 * Card-count ranges, declared from the smallest band to the largest.
 */
package com.ralvelor.appstore.entity;

public enum NumberOfCardsEnum {
    LESS_THAN_5000,
    FROM_5000_TO_50000,
    FROM_50001_TO_500000,
    FROM_500001_TO_5000000,
    MORE_THAN_5000000
}
