/*
 * Kinds of search result, stored in parcels by constant name.
 */
package com.obtevex.citygid.model;

public enum SearchType {
    Company,
    Place,
    Ad
}
