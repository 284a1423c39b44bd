package com.ju.lib.datareport;

import com.ju.lib.orm.annotation.Cascade;
import com.ju.lib.orm.annotation.Default;
import com.ju.lib.orm.annotation.Ignore;
import com.ju.lib.orm.annotation.Relation;
import com.ju.lib.orm.annotation.Table;
import com.ju.lib.orm.core.types.CascadeType;
import com.ju.lib.orm.core.types.RelationType;

/**
 * One cached strategy per app key, so the policy can be parsed again without the network.
 */
@Table(name = "strategy")
class StrategyBean {
    @Relation(type = RelationType.REPLACE)
    @Cascade(cascadeType = CascadeType.BY_MYSELF)
    @Default(value = "app_key")
    private String appKey;
    @Default(value = "content")
    @Ignore
    private byte[] content;
    /**
     * The policySeq of the cached content, sent back to the server as the version the client
     * already holds.
     */
    @Default(value = "policy")
    @Ignore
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
