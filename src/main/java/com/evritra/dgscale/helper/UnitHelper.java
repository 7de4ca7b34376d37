package com.evritra.dgscale.helper;

public class UnitHelper {
}
