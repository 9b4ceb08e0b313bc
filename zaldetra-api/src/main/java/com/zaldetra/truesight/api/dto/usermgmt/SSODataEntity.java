package com.zaldetra.truesight.api.dto.usermgmt;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * Single sign-on data. Registered with Hibernate so that its table is
 * mapped; nothing in this code base reads or writes it yet, so it maps only the row id.
 */
@Entity
@Table(name = "sso_data")
public class SSODataEntity {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    @Column(name = "id", nullable = false)
    private String id;
}
