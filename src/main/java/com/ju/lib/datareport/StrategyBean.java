/*
 * A persisted row of the strategy table, one per app key (the primary key), holding the
 * decompressed strategy XML as content and its policy sequence as policy. StrategyFetcher saves it
 * after a successful parse and reads it back both as a fallback and to send the last policySeq.
 */
package com.ju.lib.datareport;

import com.ju.lib.orm.annotation.Cascade;
import com.ju.lib.orm.annotation.Column;
import com.ju.lib.orm.annotation.PrimaryKey;
import com.ju.lib.orm.annotation.Relation;
import com.ju.lib.orm.annotation.Table;
import com.ju.lib.db.orm.enums.CascadeType;
import com.ju.lib.db.orm.enums.RelationType;

@Table(name = "strategy")
class StrategyBean {
    @Relation(type = RelationType.REPLACE)
    @Cascade(cascadeType = CascadeType.BY_MYSELF)
    @Column(name = "app_key")
    @PrimaryKey
    private String appKey;
    @Column(name = "content")
    private byte[] content;
    @Column(name = "policy")
    private long policy;

    public StrategyBean() {
    }
    
    public StrategyBean(String appKey, byte[] content, long policy) {
        super();
        this.appKey = appKey;
        this.content = content;
        this.policy = policy;
    }

    public byte[] getContent() {
        return content;
    }

    public long getPolicy() {
        return policy;
    }

    @Override
    public String toString() {
        return "StrategyBean: " + appKey + ", " + policy;
    }
}
