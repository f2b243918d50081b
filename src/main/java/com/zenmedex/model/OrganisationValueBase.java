/*
 * Empty abstract base with no members and no behaviour of its own.
 */
package com.zenmedex.model;

public abstract class OrganisationValueBase
{
}
