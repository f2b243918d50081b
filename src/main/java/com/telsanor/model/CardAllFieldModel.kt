/*
 * Groups three CardFieldModel values, named sec, aux and back, under one card id.
 */
package com.telsanor.model

data class CardAllFieldModel(
    val cardId: String,
    val secFieldModel: CardFieldModel,
    val auxFieldModel: CardFieldModel,
    val backFieldModel: CardFieldModel
)
