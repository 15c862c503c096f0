/*
 * Reads the serving network identity from TelephonyManager on every call and caches nothing. MCC
 * and MNC are cut from the operator's numeric string. LAC and cell id both come from cell(), which
 * takes the first registered GSM, LTE or WCDMA cell. A missing service, a short operator string or
 * a missing permission each end in "0".
 */
package com.sollaro.osmessenger.Utilities;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * The serving cell of the phone: MCC and MNC from the network operator, LAC and cell id from the
 * registered cell (needs ACCESS_COARSE_LOCATION). Without a network or cell information each gives "0".
 */
public class PhoneInfoHelper {
    private final TelephonyManager telephonyManager;

    public PhoneInfoHelper(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getMcc() {
        String operator = operator();
        // The operator string is MCC then MNC: "31026" gives MCC "310"; fewer than three
        // characters gives "0".
        return operator.length() >= 3 ? operator.substring(0, 3) : "0";
    }

    public String getMnc() {
        String operator = operator();
        // "31026" gives MNC "26"; exactly three characters means there is no MNC part, so "0".
        return operator.length() > 3 ? operator.substring(3) : "0";
    }

    public String getLac() {
        return cell(true);
    }

    public String getCid() {
        return cell(false);
    }

    private String operator() {
        String operator = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    /** The LAC (or LTE TAC) when lac is true, else the cell id, of the first registered cell. */
    private String cell(boolean lac) {
        // getAllCellInfo throws SecurityException without location permission. A registered cell
        // of any other type falls through to "0" as well.
        try {
            List<CellInfo> cells = telephonyManager == null ? null : telephonyManager.getAllCellInfo();
            if (cells != null) {
                for (CellInfo info : cells) {
                    // Neighbouring cells are skipped; only a cell the phone is registered on
                    // counts.
                    if (!info.isRegistered()) continue;
                    if (info instanceof CellInfoGsm) {
                        CellInfoGsm c = (CellInfoGsm) info;
                        return String.valueOf(lac ? c.getCellIdentity().getLac() : c.getCellIdentity().getCid());
                    } else if (info instanceof CellInfoLte) {
                        CellInfoLte c = (CellInfoLte) info;
                        // LTE has no LAC, so its TAC fills that role and ci is the cell id.
                        return String.valueOf(lac ? c.getCellIdentity().getTac() : c.getCellIdentity().getCi());
                    } else if (info instanceof CellInfoWcdma) {
                        CellInfoWcdma c = (CellInfoWcdma) info;
                        return String.valueOf(lac ? c.getCellIdentity().getLac() : c.getCellIdentity().getCid());
                    }
                }
            }
        } catch (SecurityException e) {
            // no location permission: no cell information
        }
        return "0";
    }
}
