/* Stand-in for the vendor ORM's key assignment kinds (not served anywhere): a key the table numbers, or one the object brings. */
package com.ju.lib.db.orm.enums;

public enum CascadeType { AUTO_INCREMENT, BY_MYSELF }
