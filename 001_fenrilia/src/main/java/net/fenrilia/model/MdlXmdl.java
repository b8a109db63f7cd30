/*
 * Root model holder named Xmdl that groups the data source, transaction, admin, project, web and
 * package settings under one object, with a prefix and a lazy-fetching flag as attributes. It only
 * stores what its setters are given, and every child starts null except lazyFetching.
 */
package net.fenrilia.model;

import java.util.List;

@net.fenrilia.model.annotation.MdlClass(name = "Xmdl")
public class MdlXmdl extends BaseObject {

	@net.fenrilia.model.annotation.MdlAttribute
	private String prefix;

	/**
	 * As a boxed Boolean it accepts setLazyFetching(null), after which getLazyFetching returns
	 * null, so callers that unbox it must handle that case.
	 */
	@net.fenrilia.model.annotation.MdlAttribute
	private Boolean lazyFetching = true; // 연관객체 자동 읽기 옵션. 기본값은 true.

	@net.fenrilia.model.annotation.MdlElement
	private MdlDataSource dataSource;

	@net.fenrilia.model.annotation.MdlElement
	private MdlTransaction transaction;

	@net.fenrilia.model.annotation.MdlElement
	private MdlAdmin admin;

	@net.fenrilia.model.annotation.MdlElement
	private MdlProject project;

	/**
	 * The per-item element name is given explicitly as package; the list starts null and there is
	 * no add method, so a list must be set before items can be added.
	 */
	@net.fenrilia.model.annotation.MdlElement(singular = "package")
	private List<MdlPackage> packages;

	@net.fenrilia.model.annotation.MdlElement
	private MdlWeb web;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public Boolean getLazyFetching() {
		return lazyFetching;
	}

	public void setLazyFetching(Boolean lazyFetching) {
		this.lazyFetching = lazyFetching;
	}

	public MdlDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(MdlDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public MdlTransaction getTransaction() {
		return transaction;
	}

	public void setTransaction(MdlTransaction transaction) {
		this.transaction = transaction;
	}

	public MdlAdmin getAdmin() {
		return admin;
	}

	public void setAdmin(MdlAdmin admin) {
		this.admin = admin;
	}

	public MdlProject getProject() {
		return project;
	}

	public void setProject(MdlProject project) {
		this.project = project;
	}

	public List<MdlPackage> getPackages() {
		return packages;
	}

	public void setPackages(List<MdlPackage> packages) {
		this.packages = packages;
	}

	public MdlWeb getWeb() {
		return web;
	}

	public void setWeb(MdlWeb web) {
		this.web = web;
	}

}
