/*
 * Holds every field any list row in the app may need, as public mutable fields. Each row type
 * fills only its own group and leaves the rest at Java defaults: null, 0 or false. Instances
 * travel between screens as Serializable intent extras, and adapters such as MenuAdapter and
 * StatusAdapter read them through the getters. The accessors wrap the same public fields, so a
 * write either way changes one value. No serialVersionUID is declared, so Java derives one from
 * the class's shape.
 */
package model;

import java.io.Serializable;

/**
 * One record of any list the app loads: a menu tile, a customer, a master row, a DSR, enquiry,
 * follow-up, complaint, requisition or dispatch row, or a row of a local temp table.
 */
public class EnquiryItem implements Serializable {

	// menu grid
	public int icon;
	/**
	 * Set only by the two-argument constructor or by direct field access; there is no setter for
	 * it below.
	 */
	public String title;

	// customer (search and check-in rows)
	public String sledCode, sledName, clinicName, mobile1, mobile2, city, state, branch, area, addLine1, addLine2, addLine3,
			email, tinNo, pin, panNo, website, fax, phone1, phone2, acctCode, contactPerson, contactPersonMobile,
			dealer, timeIn, timeInDate;

	// master rows
	public String zone, visitDetail, code, divisionName, accountName, complaintStatusName, serviceStatusName, paymentTowards;
	/**
	 * Ints default to 0, so a master row that never sets active or accountCode reads as 0 rather
	 * than as missing.
	 */
	public int active, accountCode;

	// sales executives
	public boolean showDropdown;
	/**
	 * These stay null unless a sales-executive row fills them, while showDropdown defaults to
	 * false.
	 */
	public String empCode, empName;

	// DSR rows
	public String fDate, mobile, remarks, nextFDate, timeOut, submitDate, submitBy;
	// never null: DsrReportAdapter calls equalsIgnoreCase on it
	public String createEnq = "";

	// enquiry and follow-up rows
	public String enqNo, enqDate, enqStatus, enqFor, enqSource, hodManager, division, custName, custCode, custMobile,
			custCity, itCode, itName, itId, qty, enqBy, leadProgress, processBy, expCloseDate;

	// complaint rows
	public String compDate, compUnsn, compNo, offPh1, offPh2, itemName, sHead, complaint, compType, excRate, inclRate,
			compAmount, trackingNo;

	// requisition and dispatch rows
	public String reqNo, reqDate, reqQty, managerApprQty, managerApprovedBy, asiApprovedQty, asiApprovedBy, asiApprovedDate,
			asiApprovedTime, asiApproved, approver, issueVoucherNo, pendingOn, engineer, partName, mainItem, mainItemId,
			wac, reason, shipTo1, shipTo2, narration1, narration2, narration3, narration4, narration5, specialRemarks,
			responsible, payment, serialNo, dispatchNo, dispatchDate, dispatchThrough, courierService;
	/**
	 * Nothing here ties partCount to the length of the per-part arrays below. The two are set
	 * separately, so whether they agree depends on whoever fills the item.
	 */
	public int partCount;
	/**
	 * Each array is stored and returned by reference: setters keep the caller's array and getters
	 * hand back that same array. Writing into a returned array therefore changes this item. All of
	 * them are null until set.
	 */
	public String[] rates, discountAmounts, taxableAmounts, partNames, taxPercents, taxAmounts, amounts, basicAmounts, partIds,
			discountPercents, requestedQtys, dispatchQtys, itemIds;

	// items and temp tables
	public String itemCode, itemUnsn, installDate, itemNameBill, partCost, partCoverInWarranty, mainItemName, partId,
			quantity, productCode, productName, nextFollowDate, expectedClosingDate;
	/**
	 * sno and the other ints read as 0 when a temp-table row does not set them.
	 */
	public int itemId, productId, itemQty, sno;

	/**
	 * Leaves every field at its default, for rows filled field by field. createEnq still starts as
	 * "" here, because field initialisers run in every constructor.
	 */
	public EnquiryItem() {
	}

	/**
	 * Builds a menu tile; icon must be a drawable resource id, since MenuAdapter passes it to
	 * setImageResource.
	 */
	public EnquiryItem(int icon, String title) {
		this.icon = icon;
		this.title = title;
	}

	/**
	 * There is no setIcon; the icon changes only through the public field.
	 */
	public int getIcon() { return icon; }
	public String getTitle() { return title; }
	/**
	 * From here on the accessors read and write the public fields directly, with no validation,
	 * trimming or null handling. A getter therefore returns null for any field the row never
	 * filled.
	 */
	public String getSledCode() { return sledCode; }
	public void setSledCode(String sledCode) { this.sledCode = sledCode; }
	public String getSledName() { return sledName; }
	public void setSledName(String sledName) { this.sledName = sledName; }
	public String getClinicName() { return clinicName; }
	public void setClinicName(String clinicName) { this.clinicName = clinicName; }
	public String getMobile1() { return mobile1; }
	public void setMobile1(String mobile1) { this.mobile1 = mobile1; }
	public String getMobile2() { return mobile2; }
	public void setMobile2(String mobile2) { this.mobile2 = mobile2; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getBranch() { return branch; }
	public void setBranch(String branch) { this.branch = branch; }
	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }
	public String getAddLine1() { return addLine1; }
	public void setAddLine1(String addLine1) { this.addLine1 = addLine1; }
	public String getAddLine2() { return addLine2; }
	public void setAddLine2(String addLine2) { this.addLine2 = addLine2; }
	public String getAddLine3() { return addLine3; }
	public void setAddLine3(String addLine3) { this.addLine3 = addLine3; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getTinNo() { return tinNo; }
	public void setTinNo(String tinNo) { this.tinNo = tinNo; }
	public String getPin() { return pin; }
	public void setPin(String pin) { this.pin = pin; }
	public String getPanNo() { return panNo; }
	public void setPanNo(String panNo) { this.panNo = panNo; }
	public String getWebsite() { return website; }
	public void setWebsite(String website) { this.website = website; }
	public String getFax() { return fax; }
	public void setFax(String fax) { this.fax = fax; }
	public String getPhone1() { return phone1; }
	public void setPhone1(String phone1) { this.phone1 = phone1; }
	public String getPhone2() { return phone2; }
	public void setPhone2(String phone2) { this.phone2 = phone2; }
	/**
	 * acctCode has only a setter; reads go through the public field.
	 */
	public void setAcctCode(String acctCode) { this.acctCode = acctCode; }
	public String getContactPerson() { return contactPerson; }
	public void setContactPerson(String contactPerson) { this.contactPerson = contactPerson; }
	public String getContactPersonMobile() { return contactPersonMobile; }
	public void setContactPersonMobile(String contactPersonMobile) { this.contactPersonMobile = contactPersonMobile; }
	/**
	 * dealer has a getter but no setter, so it is assigned through the public field.
	 */
	public String getDealer() { return dealer; }
	public String getTimeIn() { return timeIn; }
	public void setTimeIn(String timeIn) { this.timeIn = timeIn; }
	/**
	 * timeInDate likewise has only a getter.
	 */
	public String getTimeInDate() { return timeInDate; }
	/**
	 * visitDetail is declared among the master-row fields, but its accessors sit here with the
	 * customer ones.
	 */
	public String getVisitDetail() { return visitDetail; }
	public void setVisitDetail(String visitDetail) { this.visitDetail = visitDetail; }
	/**
	 * Accessor names capitalise the field's first letter, so fDate gives getFDate and sHead gives
	 * getSHead.
	 */
	public String getFDate() { return fDate; }
	public void setFDate(String fDate) { this.fDate = fDate; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getRemarks() { return remarks; }
	public void setRemarks(String remarks) { this.remarks = remarks; }
	public String getNextFDate() { return nextFDate; }
	public void setNextFDate(String nextFDate) { this.nextFDate = nextFDate; }
	public String getTimeOut() { return timeOut; }
	public void setTimeOut(String timeOut) { this.timeOut = timeOut; }
	public String getSubmitDate() { return submitDate; }
	public void setSubmitDate(String submitDate) { this.submitDate = submitDate; }
	public String getSubmitBy() { return submitBy; }
	public void setSubmitBy(String submitBy) { this.submitBy = submitBy; }
	/**
	 * Nothing here rejects null, so keeping createEnq non-null is up to each caller of this
	 * setter.
	 */
	public String getCreateEnq() { return createEnq; }
	public void setCreateEnq(String createEnq) { this.createEnq = createEnq; }
	/**
	 * Enquiry dates and statuses are kept as text exactly as assigned; nothing here parses or
	 * normalises them.
	 */
	public String getEnqNo() { return enqNo; }
	public void setEnqNo(String enqNo) { this.enqNo = enqNo; }
	public String getEnqDate() { return enqDate; }
	public void setEnqDate(String enqDate) { this.enqDate = enqDate; }
	public String getEnqStatus() { return enqStatus; }
	public void setEnqStatus(String enqStatus) { this.enqStatus = enqStatus; }
	public String getEnqFor() { return enqFor; }
	public void setEnqFor(String enqFor) { this.enqFor = enqFor; }
	public String getEnqSource() { return enqSource; }
	public void setEnqSource(String enqSource) { this.enqSource = enqSource; }
	public String getHodManager() { return hodManager; }
	public void setHodManager(String hodManager) { this.hodManager = hodManager; }
	public String getDivision() { return division; }
	public void setDivision(String division) { this.division = division; }
	public String getCustName() { return custName; }
	public void setCustName(String custName) { this.custName = custName; }
	public String getCustCode() { return custCode; }
	public void setCustCode(String custCode) { this.custCode = custCode; }
	public String getCustMobile() { return custMobile; }
	public void setCustMobile(String custMobile) { this.custMobile = custMobile; }
	public String getCustCity() { return custCity; }
	public void setCustCity(String custCity) { this.custCity = custCity; }
	public String getItCode() { return itCode; }
	public void setItCode(String itCode) { this.itCode = itCode; }
	public String getItName() { return itName; }
	public void setItName(String itName) { this.itName = itName; }
	public String getItId() { return itId; }
	public void setItId(String itId) { this.itId = itId; }
	/**
	 * Quantities are strings, so this class does no arithmetic or range check on them.
	 */
	public String getQty() { return qty; }
	public void setQty(String qty) { this.qty = qty; }
	public String getEnqBy() { return enqBy; }
	public void setEnqBy(String enqBy) { this.enqBy = enqBy; }
	public String getLeadProgress() { return leadProgress; }
	public void setLeadProgress(String leadProgress) { this.leadProgress = leadProgress; }
	public String getProcessBy() { return processBy; }
	public void setProcessBy(String processBy) { this.processBy = processBy; }
	public String getExpCloseDate() { return expCloseDate; }
	public void setExpCloseDate(String expCloseDate) { this.expCloseDate = expCloseDate; }
	/**
	 * The complaint getters below also return text as stored. compNo is the one StatusAdapter also
	 * shows for a requisition.
	 */
	public String getCompDate() { return compDate; }
	public void setCompDate(String compDate) { this.compDate = compDate; }
	public String getCompUnsn() { return compUnsn; }
	public void setCompUnsn(String compUnsn) { this.compUnsn = compUnsn; }
	public String getCompNo() { return compNo; }
	public void setCompNo(String compNo) { this.compNo = compNo; }
	public String getOffPh1() { return offPh1; }
	public void setOffPh1(String offPh1) { this.offPh1 = offPh1; }
	public String getOffPh2() { return offPh2; }
	public void setOffPh2(String offPh2) { this.offPh2 = offPh2; }
	public String getItemName() { return itemName; }
	public void setItemName(String itemName) { this.itemName = itemName; }
	public String getSHead() { return sHead; }
	public void setSHead(String sHead) { this.sHead = sHead; }
	public String getComplaint() { return complaint; }
	public void setComplaint(String complaint) { this.complaint = complaint; }
	public String getCompType() { return compType; }
	public void setCompType(String compType) { this.compType = compType; }
	/**
	 * excRate, inclRate and compAmount are text too; no tax or total is computed in this class.
	 */
	public String getExcRate() { return excRate; }
	public void setExcRate(String excRate) { this.excRate = excRate; }
	public String getInclRate() { return inclRate; }
	public void setInclRate(String inclRate) { this.inclRate = inclRate; }
	public String getCompAmount() { return compAmount; }
	public void setCompAmount(String compAmount) { this.compAmount = compAmount; }
	public String getTrackingNo() { return trackingNo; }
	public void setTrackingNo(String trackingNo) { this.trackingNo = trackingNo; }
	/**
	 * StatusAdapter binds these requisition getters straight into its row, so a null field shows
	 * there as empty text.
	 */
	public String getReqNo() { return reqNo; }
	public void setReqNo(String reqNo) { this.reqNo = reqNo; }
	public String getReqDate() { return reqDate; }
	public void setReqDate(String reqDate) { this.reqDate = reqDate; }
	public String getReqQty() { return reqQty; }
	public void setReqQty(String reqQty) { this.reqQty = reqQty; }
	public String getManagerApprQty() { return managerApprQty; }
	public void setManagerApprQty(String managerApprQty) { this.managerApprQty = managerApprQty; }
	public String getManagerApprovedBy() { return managerApprovedBy; }
	public void setManagerApprovedBy(String managerApprovedBy) { this.managerApprovedBy = managerApprovedBy; }
	public String getAsiApprovedQty() { return asiApprovedQty; }
	public void setAsiApprovedQty(String asiApprovedQty) { this.asiApprovedQty = asiApprovedQty; }
	public String getAsiApprovedBy() { return asiApprovedBy; }
	public void setAsiApprovedBy(String asiApprovedBy) { this.asiApprovedBy = asiApprovedBy; }
	public String getAsiApprovedDate() { return asiApprovedDate; }
	public void setAsiApprovedDate(String asiApprovedDate) { this.asiApprovedDate = asiApprovedDate; }
	public String getAsiApprovedTime() { return asiApprovedTime; }
	public void setAsiApprovedTime(String asiApprovedTime) { this.asiApprovedTime = asiApprovedTime; }
	public String getAsiApproved() { return asiApproved; }
	public void setAsiApproved(String asiApproved) { this.asiApproved = asiApproved; }
	/**
	 * approver has only a getter.
	 */
	public String getApprover() { return approver; }
	public String getIssueVoucherNo() { return issueVoucherNo; }
	public void setIssueVoucherNo(String issueVoucherNo) { this.issueVoucherNo = issueVoucherNo; }
	public String getPendingOn() { return pendingOn; }
	public void setPendingOn(String pendingOn) { this.pendingOn = pendingOn; }
	public String getEngineer() { return engineer; }
	public void setEngineer(String engineer) { this.engineer = engineer; }
	public String getPartName() { return partName; }
	public void setPartName(String partName) { this.partName = partName; }
	/**
	 * mainItem and mainItemId are set independently, so nothing here keeps them matched.
	 */
	public String getMainItem() { return mainItem; }
	public void setMainItem(String mainItem) { this.mainItem = mainItem; }
	public String getMainItemId() { return mainItemId; }
	public void setMainItemId(String mainItemId) { this.mainItemId = mainItemId; }
	public String getWac() { return wac; }
	public void setWac(String wac) { this.wac = wac; }
	public String getReason() { return reason; }
	public void setReason(String reason) { this.reason = reason; }
	public String getShipTo1() { return shipTo1; }
	public void setShipTo1(String shipTo1) { this.shipTo1 = shipTo1; }
	public String getShipTo2() { return shipTo2; }
	public void setShipTo2(String shipTo2) { this.shipTo2 = shipTo2; }
	/**
	 * narration1 and narration2 have both accessors, while narration3 to narration5 below have
	 * only setters and are read through the fields.
	 */
	public String getNarration1() { return narration1; }
	public void setNarration1(String narration1) { this.narration1 = narration1; }
	public String getNarration2() { return narration2; }
	public void setNarration2(String narration2) { this.narration2 = narration2; }
	public void setNarration3(String narration3) { this.narration3 = narration3; }
	public void setNarration4(String narration4) { this.narration4 = narration4; }
	public void setNarration5(String narration5) { this.narration5 = narration5; }
	public String getSpecialRemarks() { return specialRemarks; }
	public void setSpecialRemarks(String specialRemarks) { this.specialRemarks = specialRemarks; }
	public String getResponsible() { return responsible; }
	public void setResponsible(String responsible) { this.responsible = responsible; }
	public String getPayment() { return payment; }
	public void setPayment(String payment) { this.payment = payment; }
	public String getSerialNo() { return serialNo; }
	public void setSerialNo(String serialNo) { this.serialNo = serialNo; }
	public String getDispatchNo() { return dispatchNo; }
	public void setDispatchNo(String dispatchNo) { this.dispatchNo = dispatchNo; }
	/**
	 * Dispatch dates are plain strings as well.
	 */
	public String getDispatchDate() { return dispatchDate; }
	public void setDispatchDate(String dispatchDate) { this.dispatchDate = dispatchDate; }
	public String getDispatchThrough() { return dispatchThrough; }
	public void setDispatchThrough(String dispatchThrough) { this.dispatchThrough = dispatchThrough; }
	public String getCourierService() { return courierService; }
	public void setCourierService(String courierService) { this.courierService = courierService; }
	/**
	 * partCount is the only int in this group and starts at 0.
	 */
	public int getPartCount() { return partCount; }
	public void setPartCount(int partCount) { this.partCount = partCount; }
	/**
	 * The array accessors below pass the arrays through by reference, as described at their field
	 * declaration.
	 */
	public String[] getRates() { return rates; }
	public void setRates(String[] rates) { this.rates = rates; }
	public String[] getDiscountAmounts() { return discountAmounts; }
	public void setDiscountAmounts(String[] discountAmounts) { this.discountAmounts = discountAmounts; }
	public String[] getTaxableAmounts() { return taxableAmounts; }
	public void setTaxableAmounts(String[] taxableAmounts) { this.taxableAmounts = taxableAmounts; }
	public String[] getPartNames() { return partNames; }
	public void setPartNames(String[] partNames) { this.partNames = partNames; }
	public String[] getTaxPercents() { return taxPercents; }
	public void setTaxPercents(String[] taxPercents) { this.taxPercents = taxPercents; }
	public String[] getTaxAmounts() { return taxAmounts; }
	public void setTaxAmounts(String[] taxAmounts) { this.taxAmounts = taxAmounts; }
	public String[] getAmounts() { return amounts; }
	public void setAmounts(String[] amounts) { this.amounts = amounts; }
	/**
	 * basicAmounts, like the other amount arrays, holds strings, so parsing each value is left to
	 * the reader.
	 */
	public String[] getBasicAmounts() { return basicAmounts; }
	public void setBasicAmounts(String[] basicAmounts) { this.basicAmounts = basicAmounts; }
	public String[] getPartIds() { return partIds; }
	public void setPartIds(String[] partIds) { this.partIds = partIds; }
	public String[] getDiscountPercents() { return discountPercents; }
	public void setDiscountPercents(String[] discountPercents) { this.discountPercents = discountPercents; }
	public String[] getRequestedQtys() { return requestedQtys; }
	public void setRequestedQtys(String[] requestedQtys) { this.requestedQtys = requestedQtys; }
	public String[] getDispatchQtys() { return dispatchQtys; }
	public void setDispatchQtys(String[] dispatchQtys) { this.dispatchQtys = dispatchQtys; }
	/**
	 * itemIds follows the same pattern; an empty array and null stay distinct, because this class
	 * never turns one into the other.
	 */
	public String[] getItemIds() { return itemIds; }
	public void setItemIds(String[] itemIds) { this.itemIds = itemIds; }
}
