package com.jalrera.starcke.model;

/** A list element of its server reply; the app reads none of its fields. */
public class IssueTypeDataModel {
}
