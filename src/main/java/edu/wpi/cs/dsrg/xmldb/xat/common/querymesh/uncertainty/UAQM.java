package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.uncertainty;

// Placeholder for Uncertainty Aware Query Mesh (UAQM) support.
public class UAQM {
}
