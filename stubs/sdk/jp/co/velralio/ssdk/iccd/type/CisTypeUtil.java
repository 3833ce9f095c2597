// Stand-in for the card reader SDK's CisTypeUtil (jp.co.velralio.ssdk.iccd.type): the argument
// checks CisAccessor makes before calling the card reader service.
package jp.co.velralio.ssdk.iccd.type;

import java.util.List;

import jp.co.velralio.ssdk.iccd.exception.InvalidArgumentException;

public class CisTypeUtil {

    private CisTypeUtil() {
    }

    public static void checkParam(String value, String name) throws InvalidArgumentException {
        if (value == null) {
            throw InvalidArgumentException.getNullException(name + " is null");
        }
    }

    public static void checkParam(List<String> value, String name) throws InvalidArgumentException {
        if (value == null) {
            throw InvalidArgumentException.getNullException(name + " is null");
        }
    }

    public static void checkParam(byte[] value, String name) throws InvalidArgumentException {
        if (value == null) {
            throw InvalidArgumentException.getNullException(name + " is null");
        }
    }

    public static void checkParam(CisCardInfo info) throws InvalidArgumentException {
        if (info == null) {
            throw InvalidArgumentException.getNullException("info is null");
        }
        if (info.getCardId() == null) {
            throw InvalidArgumentException.getNullException("cardId is null");
        }
    }
}
