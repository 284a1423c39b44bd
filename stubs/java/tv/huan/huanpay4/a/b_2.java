/*
 * Stand-in for the Huan pay SDK's order (not served anywhere; the SDK ships with obfuscated names,
 * which TVPaySecondActivity fills): a the order number, s the app's pay id, l the app id, b the
 * goods name, c the count, e the price, g the currency, j the callback URL, h the pay types, t the
 * sign type, m the account.
 */
package tv.huan.huanpay4.a;

public class b_2 {
    public String a, s, l, b, c, e, g, j, h, t, m;
}
