/*
 * Gson type token that keeps List<Card> so generic lists deserialize.
 */
package com.utilities

import com.telsanor.model.submodel.Card
import com.google.gson.reflect.TypeToken

class CardListTypeToken : TypeToken<List<Card>>()
