/*
 * Keeps the user's recent search queries so Android's search framework can offer them again as
 * suggestions, under the authority and mode below.
 */
package com.obtevex.citygid.providers;

import android.content.SearchRecentSuggestionsProvider;

public class SuggestionsProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "com.obtevex.citygid.providers.SuggestionsProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

}
