/*
 * Sorts cards into ascending order of their position value, so it can be passed to sort calls.
 */
package com.utilities

import com.telsanor.model.submodel.Card

class CardPositionComparator : Comparator<Card> {
  override fun compare(o1: Card, o2: Card) = compareValues(o1.position, o2.position)
}
